package com.syveren.common.util.http;

/**
 * Result of an HttpUtil request, delivered on the main thread. tag is the request URL as given.
 * onSuccess gets every reply the server sends, whatever its code; onError a network or parse failure.
 */
public interface HttpCallback<T> {

    /**
     * A non-200 reply comes here too; check BaseVo's code.
     */
    void onSuccess(String tag, T result);

    void onError(String tag, Exception e);
}
