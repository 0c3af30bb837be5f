package com.soltetor.camera.application;

import android.app.Application;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syveren.common.config.Urls;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.http.HttpUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The app: gives AppUtil its context, sets up the image loader and keeps the device WebSocket. The
 * socket's opening and each text frame go out on the main thread through EventManager as
 * "webSocketConnected" and "webSocketMessage" (the frame's text).
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    /**
     * Set in onCreate and never cleared; it is null only before onCreate.
     */
    private static MyApplication instance;
    private OkHttpClient client;
    private WebSocket webSocket;

    public static MyApplication getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtil.setContext(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** Opens the socket of one device, closing any socket open before. */
    public synchronized void startWebSocket(String deviceNo) {
        // The old socket is closed first, so at most one stays open. The method is synchronized,
        // so two starts cannot both open one.
        stopWebSocket();
        if (client == null) {
            // One client is made once and reused for every later socket.
            client = new OkHttpClient();
        }
        // OkHttp takes a socket URL as http(s) too (ws as http, wss as https), so the backend
        // setting applies to it as to the REST calls.
        String url = HttpUtil.target(Urls.WEB_SOCKET_URL.replaceFirst("^ws", "http") + deviceNo);
        Request request = new Request.Builder().url(url).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                EventManager.getInstance().notify(null, "webSocketConnected");
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                EventManager.getInstance().notify(text, "webSocketMessage");
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                // A failure only logs: nothing reconnects, and webSocket keeps the failed socket
                // until stopWebSocket.
                Log.e(TAG, "WebSocket failed", t);
            }
        });
    }

    public synchronized void stopWebSocket() {
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code; no reason text is sent.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }
}
