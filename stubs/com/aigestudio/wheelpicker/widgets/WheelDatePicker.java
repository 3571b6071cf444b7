// Stand-in for aigestudio WheelPicker: year, month and day wheels side by side; reports the picked Date.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The wheels stand alone, without the library's year, month and day labels beside them.
 */
public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }

    private final WheelYearPicker yearPicker;
    private final WheelMonthPicker monthPicker;
    private final WheelPicker dayPicker;
    private final WheelPicker[] wheels;
    private OnDateSelectedListener listener;
    private int year, month, day;

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = new WheelYearPicker(context, null);
        monthPicker = new WheelMonthPicker(context, null);
        dayPicker = new WheelPicker(context, null);
        wheels = new WheelPicker[]{yearPicker, monthPicker, dayPicker};
        for (WheelPicker wheel : wheels) {
            wheel.setOnItemSelectedListener(this);
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
        updateDays();
    }

    private Calendar calendar(int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, d);
        return c;
    }

    private void updateDays() {
        int max = calendar(1).getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Integer> days = new ArrayList<>();
        for (int d = 1; d <= max; d++) {
            days.add(d);
        }
        day = Math.min(day, max);
        dayPicker.setData(days);
        dayPicker.setSelectedItemPosition(day - 1);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        int value = (Integer) data;
        if (picker == yearPicker) {
            year = value;
        } else if (picker == monthPicker) {
            month = value;
        } else {
            day = value;
        }
        if (picker != dayPicker) {
            updateDays();
        }
        if (listener != null) {
            listener.onDateSelected(this, calendar(day).getTime());
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setYearAndMonth(int year, int month) {
        this.year = year;
        this.month = month;
        yearPicker.setSelectedYear(year);
        monthPicker.setSelectedMonth(month);
        updateDays();
    }

    public void setSelectedDay(int day) {
        this.day = day;
        updateDays();
    }

    public void setCurved(boolean curved) {
        for (WheelPicker wheel : wheels) {
            wheel.setCurved(curved);
        }
    }

    public void setCyclic(boolean cyclic) {
        for (WheelPicker wheel : wheels) {
            wheel.setCyclic(cyclic);
        }
    }

    public void setItemTextColor(int color) {
        for (WheelPicker wheel : wheels) {
            wheel.setItemTextColor(color);
        }
    }

    public void setSelectedItemTextColor(int color) {
        for (WheelPicker wheel : wheels) {
            wheel.setSelectedItemTextColor(color);
        }
    }

    public void setItemTextSize(int size) {
        for (WheelPicker wheel : wheels) {
            wheel.setItemTextSize(size);
        }
    }

    public void setVisibleItemCount(int count) {
        for (WheelPicker wheel : wheels) {
            wheel.setVisibleItemCount(count);
        }
    }
}
