/*
 * Draws one countdown record as a pager page: a background image or colour, the signed day count,
 * the formatted date and the title. The record arrives serialized in the arguments, is read in
 * initView and drawn in initData. An EventDecDayChange carrying the same id replaces it and
 * redraws the page. EventBus registration in onBeforeInit is paired with unregistration in
 * onDestroy.
 */
package com.mibenia.duang.ui.decday;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.mibenia.duang.MemoBaseFragment;
import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.event.EventDecDayChange;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.view.CoolImageView;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DecdayDetailFragment extends MemoBaseFragment {

    private static final String DECDAY = "decday";
    private DecDay decDay;
    private CoolImageView ivBg;
    private TextView tvDate;
    private TextView tvDay;
    private TextView tvTitle;

    public static DecdayDetailFragment newInstance(DecDay decDay) {
        Bundle args = new Bundle();
        // The record travels as a Serializable argument so the fragment can be rebuilt from its
        // arguments.
        args.putSerializable(DECDAY, decDay);
        DecdayDetailFragment fragment = new DecdayDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_decday_detail;
    }


    @Override
    public void onBeforeInit() {
        super.onBeforeInit();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        ivBg = (CoolImageView) findViewById(R.id.iv_bg);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        decDay = (DecDay) getArguments().getSerializable(DECDAY);
    }


    @Override
    public void initData() {
        // A bgType of 1 loads bgContent through Glide, center-cropped. Any other value paints
        // bgColor parsed with Color.parseColor.
        if (decDay.bgType == 1) {
            ((RequestBuilder) Glide.with(this)
                    .load(decDay.bgContent)
                    .centerCrop())
                    .into(new DrawableImageViewTarget(ivBg));
        } else {
            ivBg.setBackgroundColor(Color.parseColor(decDay.bgColor));
        }
        Date targetDate = StringUtil.stringToDate(decDay.targetDate);
        // Uses the same signed day computation as the list, so a negative value means the target
        // date has passed.
        int day = DateHelper.dayInterval(DateHelper.millisecondInterval(DateHelper.createNewDate(targetDate, decDay.repeatType)));
        // Example: -12 shows "12+", 30 shows "30", and 0 shows "0".
        if (day < 0) {
            tvDay.setText(-day + "+");
        } else if (day > 0){
            tvDay.setText(day + "");
        }else {
            tvDay.setText("0");
        }
        tvDate.setText(DateHelper.getDateString(decDay.targetDate, 7));
        tvTitle.setText(decDay.title);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventDecDayChange eventDecDayChange) {
        // Only the page holding the edited record's id takes the new copy and redraws.
        if (eventDecDayChange.decDay != null && eventDecDayChange.decDay.id == decDay.id) {
            this.decDay = eventDecDayChange.decDay;
            initData();
        }
    }
}
