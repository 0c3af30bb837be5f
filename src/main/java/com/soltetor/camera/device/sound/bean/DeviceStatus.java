package com.soltetor.camera.device.sound.bean;

/**
 * The sound box's player state from a WebSocket frame's result: song id, time and during in
 * seconds, status 1 playing / 0 paused / 8 locked, play mode, volume; act and bar tell which control
 * changed and its new value.
 */
public class DeviceStatus {

    private long id;
    private int time;
    /**
     * time is the play position and during the song length. For example, time 90 with during 240
     * is 37.5% through.
     */
    private int during;
    private int status;
    private int mode;
    private int volume;
    /**
     * act and bar have no setters. Only reflection-based parsing of the frame fills them.
     */
    private int act;
    private int bar;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDuring() {
        return during;
    }

    public void setDuring(int during) {
        this.during = during;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getAct() {
        return act;
    }

    public int getBar() {
        return bar;
    }
}
