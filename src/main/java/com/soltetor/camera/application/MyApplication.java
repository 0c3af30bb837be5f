package com.soltetor.camera.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syveren.common.config.Urls;
import com.syveren.common.util.EventManager;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The app: sets up the image loader and keeps the device WebSocket. The socket's opening and each
 * text frame go out on the main thread through EventManager as "webSocketConnected" and
 * "webSocketMessage" (the frame's text).
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private static MyApplication instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private WebSocket webSocket;

    public static MyApplication getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** Opens the socket of one device, closing any socket open before. */
    public synchronized void startWebSocket(String deviceNo) {
        stopWebSocket();
        if (client == null) {
            client = new OkHttpClient();
        }
        Request request = new Request.Builder().url(socketUrl(Urls.WEB_SOCKET_URL + deviceNo)).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                post(null, "webSocketConnected");
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                post(text, "webSocketMessage");
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                Log.e(TAG, "WebSocket failed", t);
            }
        });
    }

    public synchronized void stopWebSocket() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    private void post(final Object data, final String key) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventManager.getInstance().notify(data, key);
            }
        });
    }

    /**
     * With the system property backend.url set, its scheme (http as ws, https as wss) and
     * authority replace the URL's; path and query stay.
     */
    static String socketUrl(String url) {
        String backend = System.getProperty("backend.url");
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        URI base = URI.create(backend);
        URI target = URI.create(url);
        String scheme = "https".equals(base.getScheme()) ? "wss" : "ws";
        return scheme + "://" + base.getRawAuthority() + target.getRawPath()
                + (target.getRawQuery() != null ? "?" + target.getRawQuery() : "");
    }
}
