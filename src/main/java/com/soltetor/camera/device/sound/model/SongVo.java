package com.soltetor.camera.device.sound.model;

/**
 * A song on the sound box's SD card (api/music/list); time is its length in seconds.
 */
public class SongVo {

    private long id;
    private String name;
    private String author;
    /**
     * Seconds. For example, 245 is 4 min 5 s (245 / 60 = 4, remainder 5).
     */
    private int time;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public int getTime() {
        return time;
    }
}
