/*
 * Binds a day entry to a row: background color, target-date text, title, a day-count badge and a
 * repeat label. Taps on the row are forwarded with the entry to an optional callback. The fallback
 * background is a ConstantState captured from the first container bound and kept in a field for
 * later binds. Rows without a color get a fresh drawable from that state.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;

public class DecDayProvider extends CommonBinder<DecDay> {

    private Context mContext;
    private OperationCallback operationCallback;
    private Drawable.ConstantState mDefaultBg;
    private boolean mDefaultBgSaved;


    public interface OperationCallback {

        /**
         * 点击事件回调
         *
         * @param pos
         */
        void onItemClicked(int pos, DecDay bean);

    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    public DecDayProvider(Context context) {
        super(R.layout.item_decday_provider);
        mContext = context;
    }

    @Override
    public void convert(final RecyclerViewHolder viewHolder, DecDay decDay) {

        //点击事件处理
        viewHolder.getView(R.id.ll_main_container).setTag(decDay);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationCallback != null) {
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(), (DecDay) view.getTag());
                }
            }
        });

        // The background is set from the color when one exists; otherwise the layout's original
        // background is restored.
        View container = viewHolder.getView(R.id.ll_main_container);
        // Captured only once, on the first bind, before this class has set a color on that
        // container, so it holds that container's own background. A missing background is
        // remembered as null.
        if (!mDefaultBgSaved) {
            mDefaultBgSaved = true;
            Drawable bg = container.getBackground();
            mDefaultBg = bg == null ? null : bg.getConstantState();
        }
        if (!TextUtils.isEmpty(decDay.bgColor)) {
            // parseColor throws IllegalArgumentException if bgColor is non-empty but cannot be
            // parsed.
            viewHolder.getView(R.id.ll_main_container).setBackgroundColor(Color.parseColor(decDay.bgColor));
        } else {
            // newDrawable gives each row its own Drawable built from the shared state, so no two
            // rows hold the same drawable instance.
            container.setBackground(mDefaultBg == null ? null : mDefaultBg.newDrawable());
        }

        viewHolder.setText(R.id.tv_time, DateHelper.getDateString(decDay.targetDate, 7));
        viewHolder.setText(R.id.title, decDay.title);

        // The target-date string is parsed, adjusted by DateHelper.createNewDate for the repeat
        // type, and turned into a millisecond interval and then a day interval. The sign of the
        // result chooses the badge text below.
        int dayInterval = DateHelper.dayInterval(DateHelper.millisecondInterval(DateHelper.createNewDate(StringUtil.stringToDate(decDay.targetDate), decDay.repeatType)));

        // A negative interval shows its size with a plus, so -3 becomes "3+". A positive one shows
        // the plain number, so 5 becomes "5". Zero shows "今".
        if (dayInterval < 0) {
            viewHolder.setText(R.id.tv_day, -dayInterval + "+");
        } else if (dayInterval > 0) {
            viewHolder.setText(R.id.tv_day, dayInterval + "");
        } else {
            //同一天
            viewHolder.setText(R.id.tv_day, "今");
        }


        // A repeat type of 0 hides the label, while 1 and 2 show it with "每月" or "每年".
        switch (decDay.repeatType) {
            case 0:
                //不重复
                viewHolder.getView(R.id.tv_repeat).setVisibility(View.GONE);
                break;
            case 1:
                //每月
                viewHolder.getView(R.id.tv_repeat).setVisibility(View.VISIBLE);
                viewHolder.setText(R.id.tv_repeat, "每月");
                break;
            case 2:
                //每年
                viewHolder.getView(R.id.tv_repeat).setVisibility(View.VISIBLE);
                viewHolder.setText(R.id.tv_repeat, "每年");
                break;
        }

    }


}
