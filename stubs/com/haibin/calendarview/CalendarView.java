// Stand-in for haibin CalendarView: month grid (Sunday first); tap selects a day, horizontal swipe changes month, scheme dots under days.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        /**
         * This stub has no date range, so nothing here ever calls onCalendarOutOfRange; the
         * library calls it when a day outside its min/max range is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private final int accentColor;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener selectListener;
    private int year, month, selectedDay;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        TypedValue tv = new TypedValue();
        accentColor = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, tv, true) ? tv.data : 0xFF3F51B5;
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = now.get(java.util.Calendar.YEAR);
        month = now.get(java.util.Calendar.MONTH) + 1;
        selectedDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int day = dayAt(e.getX(), e.getY());
                if (day > 0) {
                    selectedDay = day;
                    invalidate();
                    if (selectListener != null) {
                        selectListener.onCalendarSelect(day(day), true);
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    int m = year * 12 + month - 1 + (vx < 0 ? 1 : -1);
                    showMonth(m / 12, m % 12 + 1);
                    java.util.Calendar now = java.util.Calendar.getInstance();
                    boolean current = year == now.get(java.util.Calendar.YEAR) && month == now.get(java.util.Calendar.MONTH) + 1;
                    selectedDay = current ? now.get(java.util.Calendar.DAY_OF_MONTH) : 1;
                }
                return true;
            }
        });
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    /**
     * smoothScroll is ignored and the month changes at once; the library animates the page change
     * when it is true.
     */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        selectedDay = day;
        showMonth(year, month);
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : schemeDates;
        invalidate();
    }

    private void showMonth(int y, int m) {
        boolean changed = y != year || m != month;
        year = y;
        month = m;
        invalidate();
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(y, m);
        }
    }

    private Calendar day(int d) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(d);
        return c;
    }

    private java.util.Calendar firstDay() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c;
    }

    private float weekBarHeight() {
        return getHeight() / 7f * 0.6f;
    }

    private int dayAt(float x, float y) {
        float rowH = (getHeight() - weekBarHeight()) / 6f;
        if (y < weekBarHeight()) {
            return 0;
        }
        int cell = (int) ((y - weekBarHeight()) / rowH) * 7 + (int) (x / (getWidth() / 7f));
        java.util.Calendar c = firstDay();
        int day = cell - (c.get(java.util.Calendar.DAY_OF_WEEK) - 1) + 1;
        return day >= 1 && day <= c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) ? day : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, weekH = weekBarHeight(), rowH = (getHeight() - weekH) / 6f;
        float textSize = Math.min(cellW, rowH) * 0.35f;
        paint.setTextSize(textSize * 0.9f);
        paint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * (i + 0.5f), weekH / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setTextSize(textSize);
        java.util.Calendar c = firstDay();
        int first = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int max = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= max; d++) {
            int cell = first + d - 1;
            float cx = cellW * (cell % 7 + 0.5f), cy = weekH + rowH * (cell / 7 + 0.5f);
            if (d == selectedDay) {
                paint.setColor(accentColor);
                canvas.drawCircle(cx, cy, Math.min(cellW, rowH) * 0.42f, paint);
            }
            paint.setColor(d == selectedDay ? Color.WHITE : 0xFF333333);
            canvas.drawText(String.valueOf(d), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            Calendar scheme = schemes.get(day(d).toString());
            if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + rowH * 0.3f, rowH * 0.06f, paint);
            }
        }
    }
}
