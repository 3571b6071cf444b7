/*
 * Binds a note-list header row from one date string, filling five text fields with that string,
 * each formatted by DateHelper under a different numeric selector.
 */
package com.mibenia.duang.provider;

import android.content.Context;

import com.mibenia.duang.R;
import com.mibenia.duang.util.DateHelper;

public class NoteHeaderProvider extends CommonBinder<String>{

    private Context mContext;


    public NoteHeaderProvider(Context context) {
        super(R.layout.provider_note_header);
        this.mContext = context;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, String month) {
        // Only the selector changes between these calls; the same input string goes to DateHelper
        // unchanged each time.
        viewHolder.setText(R.id.tv_day, DateHelper.getDateString(month,1));
        viewHolder.setText(R.id.tv_month, DateHelper.getDateString(month,2));
        viewHolder.setText(R.id.tv_year, DateHelper.getDateString(month,4));
        viewHolder.setText(R.id.tv_week, DateHelper.getDateString(month,0));
        viewHolder.setText(R.id.tv_time, DateHelper.getDateString(month,3));
    }
}
