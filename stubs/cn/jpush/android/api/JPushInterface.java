// Stand-in for JPush (cn.jpush.android.api), a push service that neither the registry serves nor
// this machine reaches. Its push service is the stand-in server's, at the backend.url setting: the
// first getRegistrationID picks a registration id and keeps a WebSocket open at /push/{id}; each
// text the server pushes goes to the app as JPush's custom-message broadcast. Without the setting
// there is no push service and no registration id.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static Context app;
    private static String service;
    private static String registrationId = "";
    private static WebSocket socket;

    /** The registration id with the push service at backend.url (registering on first call); "" without one. */
    public static synchronized String getRegistrationID(Context context) {
        app = context.getApplicationContext();
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) {
            return "";
        }
        if (!base.equals(service)) {
            if (socket != null) {
                socket.close(1000, null);
            }
            service = base;
            registrationId = Long.toHexString(new SecureRandom().nextLong() >>> 1);
            Request request = new Request.Builder().url(base + "/push/" + registrationId).build();
            socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                            .setPackage(app.getPackageName()).putExtra(EXTRA_MESSAGE, text);
                    app.sendBroadcast(intent);
                }
            });
        }
        return registrationId;
    }
}
