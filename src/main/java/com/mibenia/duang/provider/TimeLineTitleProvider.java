package com.mibenia.duang.provider;

import com.mibenia.duang.R;
import com.mibenia.duang.util.TodoUtils;

public class TimeLineTitleProvider extends CommonBinder<String> {

    public TimeLineTitleProvider() {
        super(R.layout.provider_time_line_title);
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, String s) {
        viewHolder.setText(R.id.tv_day, TodoUtils.getDateString(s, 3));
        viewHolder.setText(R.id.tv_week_day, TodoUtils.getDateString(s, 0));
        viewHolder.setText(R.id.tv_month_year, TodoUtils.getDateString(s, 4));
    }
}
