// Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot run here: there is no
// Facebook app or network, so a login ends in an error through the registered callback.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** A Graph API request: Facebook cannot be reached, so it completes with no object. */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /** The fields to ask for; no request goes out, so they are not kept. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The SDK's response would carry an error; this one holds none.
                callback.onCompleted(null, new GraphResponse());
            }
        });
    }
}
