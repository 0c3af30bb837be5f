/*
 * Callback reporting the integer result of a request to set the reminder sound.
 */
package com.belvetec.engine;

public interface SetReminderSoundCallBack {
    void setReminderSoundCallBack(int result);
}
