/*
 * Binds one DecDay to a row inflated from its own item layout. Short titles go to a second title
 * view. Clicks on the row container reach an optional OperationCallback with the current adapter
 * position and the item stored on the view's tag. The day count shows a plus marker for negative
 * intervals. The color bar is tinted and animated 200 ms after binding. A bobbing drag-to-sort
 * hint appears on the row at adapter position 1 until the PreferenceManager press-sort flag is set
 * by touching it.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.AnimationUtils;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.UiHandler;

public class DecDayProvider100t200 extends CommonBinder<DecDay> {
    /**
     * Stays null until setOperationCallback runs; clicks then do nothing, and a callback set later
     * applies to rows already on screen because the field is read per click.
     */
    private OperationCallback operationCallback;
    private Context mContext;

    public DecDayProvider100t200(Context context) {
        // The layout resource is handed to the superclass for row inflation; the context is kept
        // for PreferenceManager and the bar animation.
        super(R.layout.item_decday_provider_100_200);
        mContext = context;
    }

    public interface OperationCallback {
        void onItemClicked(int position, DecDay decDay);
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @Override
    public void convert(final RecyclerViewHolder viewHolder, DecDay decDay) {
        // Reading the item back from the tag, instead of capturing the parameter, makes a reused
        // holder report the item of its latest bind.
        viewHolder.getView(R.id.ll_main_container).setTag(decDay);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    // Position is taken at click time, so it tracks reordering done after this
                    // bind.
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(), (DecDay) v.getTag());
                }
            }
        });

        // 主内容
        if (decDay.title.length() < 7) {
            // Titles shorter than 7 characters (UTF-16 units) use title2, longer ones title: a
            // 6-character title lands in title2, a 7-character one in title. The unused view is
            // made INVISIBLE, so it keeps its space.
            viewHolder.setText(R.id.title2, decDay.title);
            viewHolder.getView(R.id.title2).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.title).setVisibility(View.INVISIBLE);
        } else {
            viewHolder.setText(R.id.title, decDay.title);
            viewHolder.getView(R.id.title2).setVisibility(View.INVISIBLE);
            viewHolder.getView(R.id.title).setVisibility(View.VISIBLE);
        }
        int dayInterval = DateHelper.dayInterval(DateHelper.millisecondInterval(DateHelper.createNewDate(StringUtil.stringToDate(decDay.targetDate), decDay.repeatType)));
        // Example: -3 shows "3" with the plus marker; 40 shows "40" and 0 shows "0", both without
        // it.
        if (dayInterval < 0) {
            viewHolder.getView(R.id.tv_plus).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.tv_day, dayInterval * -1 + "");
        } else if (dayInterval > 0) {
            viewHolder.getView(R.id.tv_plus).setVisibility(View.GONE);
            viewHolder.setText(R.id.tv_day, dayInterval + "");
        } else {
            viewHolder.setText(R.id.tv_day, "0");
            viewHolder.getView(R.id.tv_plus).setVisibility(View.GONE);
        }
        // Color.parseColor throws on a malformed string; an empty or null bgColor restores the
        // layout's default color.
        if (!TextUtils.isEmpty(decDay.bgColor)) {
            viewHolder.getView(R.id.view_color).setBackgroundColor(Color.parseColor(decDay.bgColor));
        } else {
            viewHolder.getView(R.id.view_color).setBackgroundColor(Color.parseColor("#4A90E2"));
        }
        // Delayed 200 ms so that ll_day has a measured width; before layout getWidth returns 0.
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtils.indicateBarAnim(mContext, viewHolder.getView(R.id.ll_day).getWidth(), viewHolder.getView(R.id.view_color));
            }
        }, 200);

        // 引导
        final PreferenceManager pm = new PreferenceManager(mContext);
        // The hint needs the flag to be unset and the row to sit at adapter position 1; every
        // other bind takes the reset branch.
        if (!pm.hasShowPressSortGuide() && viewHolder.getAdapterPosition() == 1) {
            viewHolder.getView(R.id.ll_guide).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.tv_guide, "长按↕上下拖动可以调整顺序");

            viewHolder.getView(R.id.ll_guide).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch, even the first down event, sets the flag; the hint then hides 500
                    // ms later, and later binds skip it.
                    pm.setHasShowPressSortGuide(true);
                    UiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.getView(R.id.ll_guide).setVisibility(View.INVISIBLE);
                        }
                    }, 500);
                    // Not consuming the event lets the row's long-press drag still start.
                    return false;
                }
            });

            // Vertical travel from 10 to -10 pixels, no horizontal movement.
            TranslateAnimation animation = new TranslateAnimation(0f, 0f, 10f, -10f);
            LinearInterpolator lir = new LinearInterpolator();
            animation.setInterpolator(lir);
            animation.setDuration(800);
            // With 1000 repeats in REVERSE mode the 800 ms run plays 1001 times, roughly 13
            // minutes, swinging back and forth.
            animation.setRepeatCount(1000);
            animation.setRepeatMode(Animation.REVERSE);
            viewHolder.getView(R.id.tv_guide).startAnimation(animation);
        } else {
            // Clearing here matters because holders are reused: without it a row moved off
            // position 1 would keep the hint and its animation.
            viewHolder.getView(R.id.tv_guide).clearAnimation();
            viewHolder.getView(R.id.ll_guide).setVisibility(View.GONE);
        }
    }
}
