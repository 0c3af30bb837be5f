/*
 * Callback delivering the current status of the reminder sound as an integer.
 */
package com.belvetec.engine;

public interface GetReminderSoundCallBack {
    void getReminderSoundCallBack(int status);
}
