/*
 * Thin pass-through to AppUtil so app code reads screen width and height in pixels from one place.
 */
package com.soltetor.camera.util;

import android.content.Context;

import com.syveren.common.util.AppUtil;

/**
 * The screen's size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return AppUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return AppUtil.getScreenHeight(context);
    }
}
