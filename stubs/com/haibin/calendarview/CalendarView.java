// Stand-in for CalendarView (com.haibin.calendarview), which the registry does not serve: one month
// as a 7 x 6 grid of days, days with a scheme marked by a dot in its colour, today and the picked
// day highlighted; tapping a day of the month selects it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final int ROWS = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    /** First day of the month shown. */
    private final java.util.Calendar month = java.util.Calendar.getInstance();
    private Map<String, Calendar> schemes = new HashMap<>();
    private Calendar selected;
    private OnCalendarSelectListener listener;
    private int itemHeight;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.set(java.util.Calendar.DAY_OF_MONTH, 1);
        itemHeight = (int) (46 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * Selecting a range is a mode of its own in the library; in the default single-day mode the
     * range is not used.
     */
    public void setSelectCalendarRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
    }

    public void scrollToPre(boolean smoothScroll) {
        month.add(java.util.Calendar.MONTH, -1);
        invalidate();
    }

    public void scrollToNext(boolean smoothScroll) {
        month.add(java.util.Calendar.MONTH, 1);
        invalidate();
    }

    /** Row height in pixels. */
    public void setCalendarItemHeight(int height) {
        itemHeight = height;
        requestLayout();
    }

    /** Months change only through scrollToPre/scrollToNext here, so there is no swipe to turn off. */
    public void setMonthViewScrollable(boolean monthViewScrollable) {
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    /** Days to mark, keyed by Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> mSchemeDates) {
        schemes = mSchemeDates == null ? new HashMap<String, Calendar>() : mSchemeDates;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), itemHeight * ROWS);
    }

    /** Grid cells before the 1st of the month (weeks start on Sunday). */
    private int offset() {
        return month.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private Calendar day(int dayOfMonth) {
        Calendar c = new Calendar();
        c.setYear(month.get(java.util.Calendar.YEAR));
        c.setMonth(month.get(java.util.Calendar.MONTH) + 1);
        c.setDay(dayOfMonth);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        int days = month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        String todayKey = String.valueOf(getCurYear() * 10000 + getCurMonth() * 100 + getCurDay());
        for (int d = 1; d <= days; d++) {
            int cell = offset() + d - 1;
            float cx = (cell % 7 + 0.5f) * cellW;
            float cy = (cell / 7 + 0.5f) * itemHeight;
            String key = day(d).toString();
            if (selected != null && key.equals(selected.toString())) {
                paint.setColor(0xFF3F8CFF);
                canvas.drawCircle(cx, cy, Math.min(cellW, itemHeight) * 0.4f, paint);
            }
            paint.setColor(selected != null && key.equals(selected.toString()) ? Color.WHITE
                    : key.equals(todayKey) ? 0xFF3F8CFF : Color.DKGRAY);
            canvas.drawText(String.valueOf(d), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            Calendar scheme = schemes.get(key);
            if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + itemHeight * 0.3f, itemHeight * 0.05f + 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int cell = (int) (event.getY() / itemHeight) * 7 + (int) (event.getX() / (getWidth() / 7f));
            int d = cell - offset() + 1;
            if (d >= 1 && d <= month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) {
                selected = day(d);
                invalidate();
                if (listener != null) {
                    listener.onCalendarSelect(selected, true);
                }
            }
        }
        return true;
    }
}
