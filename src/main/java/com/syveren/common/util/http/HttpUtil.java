package com.syveren.common.util.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.RequestDataBase;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's REST requests: POST with the parameters as a JSON body, GET with none; the
 * logged-in user's token goes in the header "token". The reply is parsed with Gson into the given
 * type. When the system property backend.url is set, it replaces the scheme and authority of
 * every URL (path and query kept).
 */
public class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final HttpUtil INSTANCE = new HttpUtil();

    private final OkHttpClient client = new OkHttpClient();

    private final Gson gson = new Gson();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    public <T> void post(String url, RequestDataBase params, Type type, HttpCallback<T> callback) {
        // The map becomes one JSON object; an empty map sends {}.
        String body = new JSONObject(params.getParams()).toString();
        send(url, RequestBody.create(JSON, body), type, callback);
    }

    public <T> void get(String url, Type type, HttpCallback<T> callback) {
        send(url, null, type, callback);
    }

    private <T> void send(final String url, RequestBody body, final Type type, final HttpCallback<T> callback) {
        // target runs on the caller's thread, so a malformed url or backend.url throws here and
        // never reaches the callback.
        Request.Builder builder = new Request.Builder().url(target(url));
        // Without a body the builder stays a GET.
        if (body != null) {
            builder.post(body);
        }
        // Read on every request, so a login or logout applies from the next call. An empty token
        // sends no header.
        String token = AccountUtil.getInstance().getToken(AppUtil.getContext());
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Errors carry the URL as given, not the rewritten one.
                deliver(url, null, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The status code is not checked: any reply body is parsed. body().string()
                    // can be read only once.
                    T result = gson.fromJson(response.body().string(), type);
                    // Gson gives null for an empty body; turning that into an error means
                    // onSuccess never gets null.
                    if (result == null) {
                        throw new IOException("Empty reply from " + url);
                    }
                    deliver(url, result, null, callback);
                } catch (Exception e) {
                    deliver(url, null, e, callback);
                } finally {
                    // Closed whether parsing worked or not, so the connection is freed.
                    response.close();
                }
            }
        });
    }

    /** The URL a request goes to: url itself, or with backend.url's scheme and authority when that is set. */
    public static String target(String url) {
        String backend = System.getProperty("backend.url");
        if (TextUtils.isEmpty(backend)) {
            return url;
        }
        HttpUrl base = HttpUrl.get(backend);
        // Scheme, host and port come from backend.url (its scheme's default port when it gives
        // none); path, query and fragment stay from url.
        return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    private static <T> void deliver(final String url, final T result, final Exception e, final HttpCallback<T> callback) {
        // Both outcomes cross to the main thread, as HttpCallback promises.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    callback.onSuccess(url, result);
                } else {
                    callback.onError(url, e);
                }
            }
        });
    }
}
