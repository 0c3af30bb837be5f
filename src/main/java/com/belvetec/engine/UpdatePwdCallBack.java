/*
 * Callback reporting the integer outcome of a request to update the password.
 */
package com.belvetec.engine;

public interface UpdatePwdCallBack {
    void updatePassWord(int start);
}
