/*
 * Each case offsets a time from the current clock and compares the text getShortTime gives, so
 * expectations that depend on the date are computed at run time.
 */
package com.syveren.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * getShortTime as the message lists show a message's time: just now, minutes, hours, then a date
 * that carries the year only when it is not this year.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void shortTimeCountsWholeMinutesAndHoursForTheLastDay() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("Just now", DateUtil.getShortTime(context, now - 59 * 1000L));
        // A time ten minutes in the future also reads as just now.
        assertEquals("Just now", DateUtil.getShortTime(context, now + 10 * MINUTE));
        // Minutes are whole and rounded down: 119 s is 1 minute, and 59 min 30 s is 59.
        assertEquals("1 minutes ago", DateUtil.getShortTime(context, now - 119 * 1000L));
        assertEquals("59 minutes ago", DateUtil.getShortTime(context, now - 59 * MINUTE - 30 * 1000L));
        // 1439 minutes is 23 h 59 min, shown as 23 hours.
        assertEquals("23 hours ago", DateUtil.getShortTime(context, now - 1439 * MINUTE));
    }

    @Test
    public void shortTimeShowsADateAfterOneDay() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar lastYear = Calendar.getInstance();
        // The date has no zero padding: January 15 gives 1-15 after the year.
        lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.JANUARY, 15, 12, 0);
        assertEquals((lastYear.get(Calendar.YEAR)) + "-1-15",
                DateUtil.getShortTime(context, lastYear.getTimeInMillis()));

        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        String monthDay = (twoDaysAgo.get(Calendar.MONTH) + 1) + "-" + twoDaysAgo.get(Calendar.DAY_OF_MONTH);
        // In early January, two days ago can fall in last year, and then the expected text must
        // carry the year.
        boolean sameYear = twoDaysAgo.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(sameYear ? monthDay : twoDaysAgo.get(Calendar.YEAR) + "-" + monthDay,
                DateUtil.getShortTime(context, twoDaysAgo.getTimeInMillis()));
    }
}
