package com.soltetor.camera.main.been;

/**
 * What a detection image shows, from a message's remark JSON.
 */
public class MotionDetectionImageContextBean {

    private int count;
    /**
     * Kept as the string the remark JSON carries.
     */
    private String gender;

    public int getCount() {
        return count;
    }

    public String getGender() {
        return gender;
    }
}
