/*
 * Callback reporting the integer outcome of a request to set factory parameters.
 */
package com.belvetec.engine;

public interface SetFactoryParameterReqCallBack {
    void setFactoryParameterReqCallBack(int start);
}
