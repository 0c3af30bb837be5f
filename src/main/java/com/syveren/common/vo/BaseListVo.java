package com.syveren.common.vo;

/**
 * A page of a list reply: {"result": [...]}.
 */
public class BaseListVo<T> {

    /**
     * Filled by Gson from "result"; null when the reply has none.
     */
    private T result;

    public T getResult() {
        return result;
    }
}
