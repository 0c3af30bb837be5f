package com.syveren.common.vo;

/**
 * Envelope of every REST reply: {"code": int, "message": string, "result": ...}; code 200 is success.
 */
public class BaseVo<T> {

    /**
     * 0 when the reply lacks "code", which fails the 200 check.
     */
    private int code;

    private String message;

    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
