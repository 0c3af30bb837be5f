/*
 * Holds four independent unread counters, filled from the server reply, with toString producing
 * their JSON for storage.
 */
package com.soltetor.camera.main.model;

import com.google.gson.Gson;

/**
 * Unread message counts (api/message/getMsgCount); toString gives the JSON that
 * AccountUtil.saveUnreadMsg keeps.
 */
public class MsgUnreadVo {

    private int sum;
    private int sys;
    private int warning;
    private int remind;

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    @Override
    public String toString() {
        // A new Gson per call; all four int fields are written, zeros included, e.g.
        // {"sum":0,"sys":0,"warning":0,"remind":0}.
        return new Gson().toJson(this);
    }
}
