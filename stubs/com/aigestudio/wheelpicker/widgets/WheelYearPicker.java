// Stand-in for aigestudio WheelPicker: wheel of years (Integer items).
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelYearPicker extends WheelPicker {
    private int start = 1000, end = 3000, year = Calendar.getInstance().get(Calendar.YEAR);

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        update();
    }

    private void update() {
        List<Integer> years = new ArrayList<>();
        for (int y = start; y <= end; y++) {
            years.add(y);
        }
        setData(years);
        setSelectedYear(year);
    }

    public void setYearStart(int start) {
        this.start = start;
        update();
    }

    public void setYearEnd(int end) {
        this.end = end;
        update();
    }

    public void setSelectedYear(int year) {
        this.year = year;
        setSelectedItemPosition(year - start);
    }
}
