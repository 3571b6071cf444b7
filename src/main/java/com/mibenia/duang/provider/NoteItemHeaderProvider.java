/*
 * Binds a section header row of the note item list, showing one time string formatted by
 * DateHelper with a diamond on each side.
 */
package com.mibenia.duang.provider;

import android.content.Context;

import com.mibenia.duang.R;
import com.mibenia.duang.util.DateHelper;

public class NoteItemHeaderProvider extends CommonBinder<String>{

    private Context mContext;


    public NoteItemHeaderProvider(Context context) {
        super(R.layout.provider_note_item_header);
        this.mContext = context;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, String time) {
        viewHolder.setText(R.id.tv_year_month, "◆  "+ DateHelper.getDateString(time,6)+ "  ◆");
    }
}
