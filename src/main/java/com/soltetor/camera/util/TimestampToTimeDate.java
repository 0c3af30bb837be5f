package com.soltetor.camera.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time given in milliseconds.
 */
public class TimestampToTimeDate {

    /** millis as a decimal string, e.g. String.valueOf(endTime); pattern as SimpleDateFormat's. */
    public static String getDateToString(String millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }
}
