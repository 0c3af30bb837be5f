package com.soltetor.camera.util;

import com.syveren.common.util.DateUtil;

/**
 * Formats a time given in milliseconds.
 */
public class TimestampToTimeDate {

    /** millis as a decimal string, e.g. String.valueOf(endTime); pattern as SimpleDateFormat's. */
    public static String getDateToString(String millis, String pattern) {
        // Null or non-decimal text makes parseLong throw NumberFormatException.
        return DateUtil.getFormatYMD(Long.parseLong(millis), pattern);
    }
}
