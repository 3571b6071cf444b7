package com.mibenia.duang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.amulyakhare.textdrawable.TextDrawable;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.mibenia.duang.R;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.util.ViewUtils;

import me.drakeet.multitype.Items;

public class MemoTodoDayAdapter extends RecyclerView.Adapter<MemoTodoDayAdapter.ViewHolder>
        implements DraggableItemAdapter<MemoTodoDayAdapter.ViewHolder>, SwipeableItemAdapter<MemoTodoDayAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Reassigned on every group-row bind and used only to hand the round dot drawable to that
     * row's ImageView.
     */
    private TextDrawable mDrawableBuilder;
    private int mLastRemovedPosition = -1;

    public interface EventListener {
        void onItemComplite(MemoTodo memoTodo);

        void onItemViewClicked(int position, MemoTodo memoTodo);

        void onItemDragStart();

        void onItemDragEnd(int fromPos, int toPos);

        void onItemSwipeRemoved(int position, MemoTodo memoTodo);

        void onItemSwipeClock(int position, MemoTodo memoTodo);

    }

    public static class ViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        private LinearLayout mContainer;
        private View mDragHandle;
        private TextView tvContent;
        private CheckBox checkBox;
        private TextView tvRuleTip;
        private LinearLayout mContetnView;
        private TextView title;
        private ImageView ivDot;


        public ViewHolder(View v) {
            super(v);
            mContainer = v.findViewById(R.id.container);
            mDragHandle = v.findViewById(R.id.drag_handle);
            tvContent = v.findViewById(R.id.tv_todo_content);
            checkBox = v.findViewById(R.id.cb_complite);
            tvRuleTip = v.findViewById(R.id.tv_rule_tip);
            mContetnView = v.findViewById(R.id.ll_content_view);
            title = v.findViewById(R.id.title);
            ivDot = v.findViewById(R.id.iv_dot);

        }

        /**
         * This container slides during a swipe, and its offset is also used by onCheckCanStartDrag
         * to locate the drag handle.
         */
        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    /**
     * The caller's list itself, not a copy: drag moves and left swipes change it directly, so the
     * caller sees the new order and removals.
     */
    private Items mDatas;

    private EventListener mEventListener;


    public MemoTodoDayAdapter(Items dataSet, Context mContext) {
        mDatas = dataSet;
        // Stable ids let RecyclerView follow rows across drag moves, and getItemId supplies them.
        setHasStableIds(true);
        this.mContext = mContext;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_todo, parent, false);
            return new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_todo_day_group, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (mDatas.get(position) instanceof MemoTodo) {
            MemoTodo memoTodo = (MemoTodo) mDatas.get(position);

            viewHolder.tvContent.setText((memoTodo).content);
            // Status 0 is pending. Both texts are reset to the plain look because a recycled
            // holder may still show a completed row.
            if (memoTodo.status == 0) {
                noCompliteViewPresent(viewHolder.tvContent);
                viewHolder.tvRuleTip.setTextColor(TodoUtils.getPrimaryColor(mContext));
                // setFlags(0) also clears anti-aliasing along with strike-through, so the next
                // line turns anti-aliasing back on.
                viewHolder.tvRuleTip.getPaint().setFlags(0);
                viewHolder.tvRuleTip.getPaint().setAntiAlias(true);
                viewHolder.checkBox.setChecked(false);
            } else {
                compliteViewPresent(viewHolder.tvContent);
                compliteViewPresent(viewHolder.tvRuleTip);
                viewHolder.checkBox.setChecked(true);
            }

            // repeatType 0 hides the rule tip. Any other value parses the repeatRule JSON into a
            // RepeatRule and shows its short text.
            if (memoTodo.repeatType == 0) {
                viewHolder.tvRuleTip.setVisibility(View.GONE);
            } else {
                viewHolder.tvRuleTip.setVisibility(View.VISIBLE);
                viewHolder.tvRuleTip.setText(TodoUtils.getSoShotRepeatString(JSONObject.parseObject(memoTodo.repeatRule, RepeatRule.class)));

            }


            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read at event time because the bound position goes stale
                    // after drags and removals. It can be NO_POSITION (-1) while a removal is
                    // pending, and such events are ignored.
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MemoTodo todo = (MemoTodo) mDatas.get(position);
                    if (todo.status == 0 && !isChecked) {
                        return;
                    }
                    if (todo.status == 1 && isChecked) {
                        return;
                    }
                    // The model and the view change in place with no notify call, so the row is
                    // not rebound.
                    if (isChecked) {
                        compliteViewPresent(viewHolder.tvContent);
                        compliteViewPresent(viewHolder.tvRuleTip);
                        todo.status = 1;
                    } else {
                        noCompliteViewPresent(viewHolder.tvContent);
                        viewHolder.tvRuleTip.setTextColor(TodoUtils.getPrimaryColor(mContext));
                        viewHolder.tvRuleTip.getPaint().setFlags(0);
                        viewHolder.tvRuleTip.getPaint().setAntiAlias(true);
                        // Only repeatType 1 gets its rule text rewritten here; other nonzero types
                        // keep the text set at bind time.
                        if (todo.repeatType == 1) {

                            viewHolder.tvRuleTip.setText(TodoUtils.getSoShotRepeatString(JSONObject.parseObject(todo.repeatRule, RepeatRule.class)));
                        }
                        todo.status = 0;
                    }
                    if (mEventListener != null) {
                        mEventListener.onItemComplite(todo);
                    }
                }
            });
            viewHolder.mContetnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects any drags or removals
                    // made since the row was bound.
                    int position = viewHolder.getAdapterPosition();
                    if (mEventListener != null) {
                        mEventListener.onItemViewClicked(position, (MemoTodo) mDatas.get(position));
                    }
                }
            });
        }
        // Group rows show the title and a plain round dot in the group color. Color.parseColor
        // throws IllegalArgumentException if the color string cannot be parsed.
        if (mDatas.get(position) instanceof MemoTodoGroup) {
            MemoTodoGroup group = (MemoTodoGroup) mDatas.get(position);
            viewHolder.title.setText(group.content);
            mDrawableBuilder = TextDrawable.builder()
                    .buildRound("", Color.parseColor(group.color));
            viewHolder.ivDot.setImageDrawable(mDrawableBuilder);
        }
        // Clears any slide offset a recycled holder kept from an earlier swipe.
        viewHolder.setSwipeItemHorizontalSlideAmount(0);


    }

    /**
     * Clearing the paint flags removes strike-through, and anti-aliasing is then restored.
     */
    private void noCompliteViewPresent(TextView textView) {
        textView.setTextColor(mContext.getResources().getColor(R.color.text_second_color_primary));
        textView.getPaint().setFlags(0);
        textView.getPaint().setAntiAlias(true);
    }


    /**
     * Same color as the pending look, but with the strike-through flag added.
     */
    private void compliteViewPresent(TextView textView) {
        textView.setTextColor(mContext.getResources().getColor(R.color.text_second_color_primary));
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.getPaint().setAntiAlias(true);

    }

    @Override
    public long getItemId(int position) {
        if (mDatas.get(position) instanceof MemoTodo) {
            return ((MemoTodo) mDatas.get(position)).id * 2L;
        }
        if (mDatas.get(position) instanceof MemoTodoGroup) {
            return ((MemoTodoGroup) mDatas.get(position)).id * 2L + 1L;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.get(position) instanceof MemoTodo) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        if (!(mDatas.get(position) instanceof MemoTodo)) {
            return false;
        }
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        // The container's swipe translation is rounded and added to its position; with left 0 and
        // translationX 12.4, offsetX is 12, so a touch at x 40 is tested at 28.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // no going past header item
        int top = findFirstSectionItem(position);
        int bottom = findLastSectionItem(position);
        return new ItemDraggableRange(top, bottom);
    }

    /**
     * Walks back until the previous row is a header or the start is reached. It throws if handed a
     * header, which onCheckCanStartDrag prevents by refusing drags on groups.
     */
    private int findFirstSectionItem(int position) {
        if (mDatas.get(position) instanceof MemoTodoGroup) {
            throw new IllegalStateException("section item is expected");
        }
        while (position > 0 && !(mDatas.get(position - 1) instanceof MemoTodoGroup)) {
            position--;
        }
        return position;
    }

    /**
     * Walks forward until the next row is a header or the last index is reached.
     */
    private int findLastSectionItem(int position) {

        if (mDatas.get(position) instanceof MemoTodoGroup) {
            throw new IllegalStateException("section item is expected");

        }
        final int size = getItemCount() - 1;
        while (position < size && !(mDatas.get(position + 1) instanceof MemoTodoGroup)) {
            position++;
        }
        return position;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        if (((MemoTodo) mDatas.get(fromPosition)).status == 1 || ((MemoTodo) mDatas.get(toPosition)).status == 1) {

            return;
        }
        final MemoTodo item = (MemoTodo) mDatas.remove(fromPosition);

        mDatas.add(toPosition, item);

    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
        if (mEventListener != null) {
            mEventListener.onItemDragStart();
        }
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
        if (mEventListener != null) {
            mEventListener.onItemDragEnd(fromPosition, toPosition);
        }
    }

    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        if (mDatas.get(position) instanceof MemoTodoGroup) {
            return Swipeable.REACTION_CAN_NOT_SWIPE_BOTH_H;
        }
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return Swipeable.REACTION_CAN_NOT_SWIPE_BOTH_H;
        } else {
            return Swipeable.REACTION_CAN_SWIPE_LEFT | Swipeable.REACTION_CAN_SWIPE_RIGHT;
        }
    }

    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {

        int bgRes = 0;
        switch (type) {
            case Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_left;
                break;
            case Swipeable.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_right;
                break;
        }

        holder.itemView.setBackgroundResource(bgRes);
    }

    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, final int position, int result) {

        switch (result) {
            case Swipeable.RESULT_SWIPED_RIGHT:

                return new SwipeRightResultAction(this, position);
            case Swipeable.RESULT_SWIPED_LEFT:

                return new SwipeLeftResultAction(this, position);
            case Swipeable.RESULT_CANCELED:
            default:
                return null;

        }
    }


    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private MemoTodoDayAdapter mAdapter;
        private final int mPosition;
        private MemoTodo memoTodo;

        SwipeLeftResultAction(MemoTodoDayAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            memoTodo = (MemoTodo) mAdapter.mDatas.remove(mPosition);
            mAdapter.notifyItemRemoved(mPosition);

        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (mAdapter.mEventListener != null && memoTodo != null) {
                mAdapter.mEventListener.onItemSwipeRemoved(mPosition, memoTodo);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();

            mAdapter = null;
        }
    }

    private static class SwipeRightResultAction extends SwipeResultActionMoveToSwipedDirection {
        private MemoTodoDayAdapter mAdapter;
        private final int mPosition;
        private MemoTodo memoTodo;

        SwipeRightResultAction(MemoTodoDayAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            memoTodo = (MemoTodo) mAdapter.mDatas.get(mPosition);
            mAdapter.notifyItemChanged(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (mAdapter.mEventListener != null && memoTodo != null) {
                mAdapter.mEventListener.onItemSwipeClock(mPosition, memoTodo);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Lets the swipe constants be written as Swipeable.X.
     */
    private interface Swipeable extends SwipeableItemConstants {
    }

    /**
     * May be null: every callback site checks the listener before calling it.
     */
    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {

        return true;
    }
}
