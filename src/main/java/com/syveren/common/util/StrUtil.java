package com.syveren.common.util;

/**
 * Null-safe conversions: a missing value becomes "" or 0.
 */
public class StrUtil {

    public static String nullToStr(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /**
     * Parses the value's text as an int; null or text that is not a whole number gives 0.
     */
    public static int nullToInt(Object o) {
        try {
            // trim lets " 42 " parse; "4.5", "" and values outside the int range give 0.
            return Integer.parseInt(nullToStr(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
