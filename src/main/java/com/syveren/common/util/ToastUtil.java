/*
 * Shows toasts from a string or a string resource. Each overload passes down to the next with a
 * short default duration, and a null message is first passed through StrUtil.nullToStr.
 */
package com.syveren.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts; call on the main thread.
 */
public class ToastUtil {

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, StrUtil.nullToStr(msg), duration).show();
    }
}
