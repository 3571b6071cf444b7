/*
 * Binds one to-do group row of a RecyclerView: the group's text, a round dot in the group's color,
 * its item count, and four tap targets (delete, edit, row, complete). Each tap passes the tapped
 * position and group to the OperationCallback set by the host. Each bind also decides whether this
 * row shows one of two one-time gesture hints, using flags kept in PreferenceManager: the
 * slide-menu hint on adapter position 2 first, then the drag-to-sort hint on position 3. Because
 * rows are recycled, every bind resets the label, hint visibility and animation that an earlier
 * bind may have changed.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.UiHandler;

public class TodoGroupProvider extends CommonBinder<MemoTodoGroup> {
    private Context mContext;
    /**
     * Null until setOperationCallback is called; every click handler checks it, so taps before
     * then do nothing.
     */
    private OperationCallback operationCallback;
    private TextDrawable mDrawableBuilder;

    public TodoGroupProvider(Context context) {
        super(R.layout.item_todo_group_provider);
        this.mContext = context;
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, final MemoTodoGroup bean) {
        TextView tv_title = viewHolder.getView(R.id.title);
        tv_title.setText(bean.content);
        tv_title.setTag(bean);
        // Empty text gives a plain colored circle; bean.color must be a string Color.parseColor
        // accepts, such as "#FF5722", or the bind throws.
        mDrawableBuilder = TextDrawable.builder().buildRound("",Color.parseColor(bean.color));
        ImageView imageView = viewHolder.getView(R.id.iv_dot);
        imageView.setImageDrawable(mDrawableBuilder);
        viewHolder.getView(R.id.btn_delete).setTag(bean);
        // Each handler reads the group from the view tag set just above and asks for the adapter
        // position when the click happens, so a row that moved after binding reports its current
        // place.
        viewHolder.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback!=null){
                    operationCallback.onDeleteClicked(viewHolder.getAdapterPosition(),(MemoTodoGroup)v.getTag());
                }
            }
        });
        viewHolder.getView(R.id.btn_edit).setTag(bean);
        viewHolder.getView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback!=null){
                    operationCallback.onEidtClicked(viewHolder.getAdapterPosition(),(MemoTodoGroup)v.getTag());
                }
            }
        });
        viewHolder.getView(R.id.ll_main_container).setTag(bean);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback!=null){
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(),(MemoTodoGroup)v.getTag());
                }
            }
        });
        // The label is "激活" for status 1; otherwise the layout's original text, kept on first bind,
        // is restored so a recycled row does not keep the text from a previous bean.
        Button btn = viewHolder.getView(R.id.btn_complite);
        // The original label is stored under the key R.id.btn_complite, a slot separate from the
        // plain tag that is later set to the bean, so storing the bean does not overwrite it.
        if(btn.getTag(R.id.btn_complite)==null){
            btn.setTag(R.id.btn_complite,btn.getText());
        }
        if(bean.status==1){
            btn.setText("激活");
        }else{
            btn.setText((CharSequence)btn.getTag(R.id.btn_complite));
        }
        viewHolder.getView(R.id.btn_complite).setTag(bean);
        viewHolder.getView(R.id.btn_complite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback!=null){
                    operationCallback.onCompliteClicked(viewHolder.getAdapterPosition(),(MemoTodoGroup)v.getTag());
                }
            }
        });
        viewHolder.setText(R.id.tv_numbers,""+bean.numbers);

        // Every bind starts with the hint hidden and its animation stopped, so a recycled row that
        // showed a hint at position 2 or 3 does not carry it to another position.
        viewHolder.getView(R.id.ll_guide).setVisibility(View.INVISIBLE);
        viewHolder.getView(R.id.tv_guide).clearAnimation();
        PreferenceManager pm = new PreferenceManager(mContext);
        // The slide-menu hint appears only on the row at adapter position 2, and only until the
        // user has touched it once, as recorded in PreferenceManager.
        if(!pm.hasShowSlideMenuGuide()&&viewHolder.getAdapterPosition()==2){
            viewHolder.getView(R.id.ll_guide).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.tv_guide,"<<< 向左滑动呼出菜单");

            viewHolder.getView(R.id.ll_guide).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching the hint marks it as seen and hides it half a second later;
                    // returning false leaves the touch unconsumed, so it still reaches the view's
                    // normal handling.
                    pm.setHasShowSlideMenuGuide(true);
                    UiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.getView(R.id.ll_guide).setVisibility(View.INVISIBLE);
                        }
                    },500);
                    return false;
                }
            });

            // Moves the text 20 px left and back. Each 800 ms leg is linear and REVERSE flips the
            // direction, so 1000 repeats give 1001 legs, about 800.8 s of motion.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, -20, 0, 0);
            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setDuration(800);
            translateAnimation.setRepeatCount(1000);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            viewHolder.getView(R.id.tv_guide).startAnimation(translateAnimation);
        }

        // The sort hint is held back until the slide hint has been touched, and it then shows on
        // position 3 until it too is touched.
        if(pm.hasShowSlideMenuGuide()&&viewHolder.getAdapterPosition()==3&&!pm.hasTodoShowPressSortGuide()){
            viewHolder.getView(R.id.ll_guide).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.tv_guide,"长按↕上下拖动调整顺序");

            viewHolder.getView(R.id.ll_guide).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pm.setHasTodoShowPressSortGuide(true);
                    UiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.getView(R.id.ll_guide).setVisibility(View.INVISIBLE);
                        }
                    },500);
                    return false;
                }
            });

            // Same timing as the slide hint, but moving vertically between 10 px below and 10 px
            // above the text's place.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 10, -10);
            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setDuration(800);
            translateAnimation.setRepeatCount(1000);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            viewHolder.getView(R.id.tv_guide).startAnimation(translateAnimation);
        }
    }

    /**
     * The host implements this; each method gets the adapter position at the moment of the tap and
     * the group bound to the tapped view.
     */
    public interface OperationCallback {

        void onDeleteClicked(int position, MemoTodoGroup todoGroup);

        void onEidtClicked(int position, MemoTodoGroup todoGroup);

        void onItemClicked(int position, MemoTodoGroup todoGroup);

        void onCompliteClicked(int position, MemoTodoGroup todoGroup);


    }
}
