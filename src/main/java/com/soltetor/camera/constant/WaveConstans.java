/*
 * Holds default integer settings for a wave-style custom view: its size, maximum and current
 * value, text sizes for value and hint, wave crest height, and animation duration in milliseconds.
 */
package com.soltetor.camera.constant;

public class WaveConstans {
    /**
     * 默认的波自定义view size
     */
    public static final int DEFAULT_SIZE = 150;

    /**
     * 默认最大值
     */
    public static final int DEFAULT_MAX_VALUE = 100;

    /**
     * 默认当前值
     */
    public static final int DEFAULT_VALUE = 50;

    /**
     * 默认当前值文字大小
     */
    public static final int DEFAULT_VALUE_SIZE = 15;

    /**
     * 默认提示文字大小
     */
    public static final int DEFAULT_HINT_SIZE = 15;

    /**
     * 默认波峰高度
     */
    public static final int DEFAULT_WAVE_HEIGHT = 40;

    /**
     * 默认波动画时间ms
     */
    public static final int DEFAULT_ANIM_TIME = 1000;
}
