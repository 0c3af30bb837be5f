/*
 * Converts between date text, Date objects and epoch timestamps with SimpleDateFormat, and builds
 * localized relative-time labels from string resources. Every method creates its own formatter on
 * each call, so no formatter is shared between calls or threads. Parse failures are logged and
 * turned into null, "" or 0 rather than thrown. Units differ by method: getFormatSDate,
 * dateStrToTime and timeStamp2Date work in seconds, while getFormatYMD and getShortTime work in
 * milliseconds.
 */
package com.syveren.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.syveren.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * y 年 M 月 d 日 H 时 m 分 s 秒 E 星期
     */

    public static final String HMS = "HH:mm:ss";
    public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";
    public static final String YMD = "yyyy-MM-dd";
    public static final String MD2 = "MM-dd";
    public static final String MDHM = "MM-dd HH:mm";
    /**
     * Non-ASCII characters in a pattern are copied literally by SimpleDateFormat, so this pattern
     * prints the month and day numbers around the two Chinese characters.
     */
    public static final String MD3 = "MM月dd日";
    public static final String YMDHM = "yyyy-MM-dd HH:mm";
    public static final String YMDHM2 = "yyyy.MM.dd HH:mm";
    public static final String YMD1 = "yyyy/MM/dd";
    public static final String YMD2 = "yyyy/MM/dd HH:mm";
    private static final String TAG = "DateUtil";


    /**
     * An empty date returns null at once, and an empty format falls back to YMDHMS. The formatter
     * is lenient by default, so out-of-range fields roll over instead of failing; for example,
     * month 13 becomes January of the next year.
     */
    public static Date getDate(String date, String format) {
        if (TextUtils.isEmpty(date)) return null;
        String f;
        if (TextUtils.isEmpty(format)) {
            f = YMDHMS;
        } else {
            f = format;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.CHINESE);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            LogUtil.e(TAG, e.toString());
        }
        return null;
    }

    public static Date getDate(String date) {
        return getDate(date, YMDHMS);
    }

    public static String getFormatYMD(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(YMD, Locale.CHINESE);
        return sdf.format(new Date(time));
    }

    public static String getFormatYMD(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINESE);
        return sdf.format(new Date(time));
    }

    /**
     * 获取格式化时间
     *
     * @param time   单位为秒
     * @param format 格式化形式
     */
    public static String getFormatSDate(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINESE);
        // The input is in seconds, so it is multiplied by 1000 to get the milliseconds that Date
        // expects; for example, 90 becomes 90000.
        return sdf.format(new Date(time * 1000));
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getDateStr(String dateStr, String format) {
        // The input is always parsed as YMDHMS, and format only chooses the output pattern, with
        // null also meaning YMDHMS. Unparseable input yields "".
        if (StrUtil.nullToStr(dateStr).equals("")) return "";
        String f = format == null ? YMDHMS : format;
        SimpleDateFormat sdfy = new SimpleDateFormat(YMDHMS, Locale.CHINESE);
        String s = "";
        SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.CHINESE);
        try {
            Date d = sdfy.parse(dateStr);
            s = sdf.format(d);
        } catch (ParseException e) {
            LogUtil.e(TAG, e.toString());
        }
        return s;
    }

    public static String getDateStr(String dateStr, String format, String destFormat) {
        if (StrUtil.nullToStr(dateStr).equals("")) return "";
        String f = format == null ? YMDHMS : format;
        // Unlike the two-argument overload, here format is the source pattern and destFormat is
        // the output pattern.
        SimpleDateFormat sdfy = new SimpleDateFormat(f, Locale.CHINESE);
        String s = "";
        SimpleDateFormat sdf = new SimpleDateFormat(destFormat, Locale.CHINESE);
        try {
            Date d = sdfy.parse(dateStr);
            s = sdf.format(d);
        } catch (ParseException e) {
            LogUtil.e(TAG, e.toString());
        }
        return s;
    }

    public static String getDateStr(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINESE);
        return sdf.format(date);
    }


    public static long dateStrToTime(String date, String format) {
        Date d = getDate(date, format);
        if (d != null) {
            // Converts milliseconds to seconds. A failed parse returns 0, which cannot be told
            // apart from the epoch itself.
            return d.getTime() / 1000;
        }
        return 0;
    }


    public static boolean dateAfterDate1(Date date1, Date date2) {
        // Strict comparison, so equal instants return false; dateAfterDate3 below returns true for
        // them.
        return date1.getTime() > date2.getTime();
    }

    public static boolean dateAfterDate3(Date date1, Date date2) {
        return date1.getTime() >= date2.getTime();
    }

    /**
     * 获取一般短时间
     *
     * @param dateTime 时间
     * @return 相对时间或月日（跨年时为年月日）
     */
    public static String getShortTime(Context context, long dateTime) {
        long now = System.currentTimeMillis();
        long diff = now - dateTime;
        // Minutes are truncated by integer division: 90 minutes gives m=90, which takes the hours
        // branch with 90/60 = 1. A future time makes diff negative, so m < 1 and the result is
        // "just now".
        long m = diff / (60 * 1000);
        if (m < 1) {
            return context.getResources().getString(R.string.str_just_now);
        } else if (m < 60) {
            return String.format(context.getResources().getString(R.string.str_x_minutes_ago),
                    m);
        } else if (m < 60 * 24) {
            return String.format(context.getResources().getString(R.string.str_x_hours_ago),
                    m / 60);
        } else {
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(new Date());
            int curYear = calendarNow.get(Calendar.YEAR);
            String shortTime;
            Calendar calendarDateTime = Calendar.getInstance();
            calendarDateTime.setTimeInMillis(dateTime);
            int dateTimeYear = calendarDateTime.get(Calendar.YEAR);
            // For times at least a day old, only the calendar year decides whether the year is
            // shown.
            if (calendarNow.get(Calendar.YEAR) != calendarDateTime.get(Calendar.YEAR)) {//不是同一年
                shortTime = String.format(
                        context.getResources().getString(R.string.str_x_year_x_month_x_day),
                        calendarDateTime.get(Calendar.YEAR),
                        calendarDateTime.get(Calendar.MONTH) + 1,
                        calendarDateTime.get(Calendar.DAY_OF_MONTH));
            } else {
                shortTime = String.format(
                        context.getResources().getString(R.string.str_x_month_x_day),
                        calendarDateTime.get(Calendar.MONTH) + 1,
                        calendarDateTime.get(Calendar.DAY_OF_MONTH));
            }

            return shortTime;
        }
    }

    /**
     * 将时间戳转为时间字符串
     * <p>格式为pattern</p>
     *
     * @param timeMillis 秒级时间戳
     * @param pattern    时间格式
     * @return 时间字符串
     */
    public static String timeStamp2Date(String timeMillis, String pattern) {
        // The literal text "null" is treated the same as an empty or missing value.
        if (timeMillis == null || timeMillis.isEmpty() || timeMillis.equals("null")) {
            return "";
        }
        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy/MM/dd HH:mm";
        }
        // This uses the device default locale, unlike the Locale.CHINESE formatters above.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Appending "000" turns seconds into milliseconds as text, so "12" becomes 12000.
        // Non-numeric input makes Long.valueOf throw NumberFormatException.
        String times = format.format(new Date(Long.valueOf(timeMillis + "000")));
        return times;
    }


}
