package com.mibenia.duang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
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
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.util.ViewUtils;

import java.util.ArrayList;

public class MemoTodoAdapter extends RecyclerView.Adapter<MemoTodoAdapter.ViewHolder>
        implements DraggableItemAdapter<MemoTodoAdapter.ViewHolder>,
        SwipeableItemAdapter<MemoTodoAdapter.ViewHolder>{
    /**
     * Backing list given by the owner; drags and left swipes change it directly.
     */
    private ArrayList<MemoTodo> mDatas;
    private int mLastRemovedPosition = RecyclerView.NO_POSITION;
    private EventListener mEventListener;
    private Context mContext;

    public MemoTodoAdapter(ArrayList<MemoTodo> datas,Context context){
        mDatas = datas;
        // Stable ids are taken from MemoTodo.id in getItemId.
        setHasStableIds(true);
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_todo,parent,false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvContent.setText(mDatas.get(position).content);
        // Status 0 draws the open look, with the rule tip in the primary color and no strike; any
        // other status strikes through both texts and ticks the box.
        if(mDatas.get(position).status == 0){
            noCompliteViewPresent(holder.tvContent);
            holder.tvRuleTip.setTextColor(TodoUtils.getPrimaryColor(mContext));
            holder.tvRuleTip.getPaint().setFlags(0);
            holder.tvRuleTip.getPaint().setAntiAlias(true);
            holder.checkBox.setChecked(false);
        }else {
            compliteViewPresent(holder.tvContent);
            compliteViewPresent(holder.tvRuleTip);
            holder.checkBox.setChecked(true);
        }
        if(mDatas.get(position).repeatType == 0){
            holder.tvRuleTip.setVisibility(View.GONE);
        }else {
            holder.tvRuleTip.setVisibility(View.VISIBLE);
            holder.tvRuleTip.setText(TodoUtils.getSoShotRepeatString(JSONObject.parseObject(mDatas.get(position).repeatRule, RepeatRule.class)));
        }
        // A new listener is set on each bind; setChecked above runs before it, so a recycled
        // holder's earlier listener still receives that call.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final int adapterPosition = holder.getAdapterPosition();
                // A holder no longer attached to an adapter position is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                MemoTodo memoTodo = mDatas.get(adapterPosition);
                if(memoTodo.status == 0 && !isChecked || memoTodo.status == 1 && isChecked){
                    return;
                }
                if(isChecked){


                    compliteViewPresent(holder.tvContent);
                    compliteViewPresent(holder.tvRuleTip);

                    // Only the in-memory status changes here; storing it is left to
                    // onItemComplite.
                    memoTodo.status =1;
                }else {
                    noCompliteViewPresent(holder.tvContent);
                    holder.tvRuleTip.setTextColor(TodoUtils.getPrimaryColor(mContext));
                    holder.tvRuleTip.getPaint().setFlags(0);
                    holder.tvRuleTip.getPaint().setAntiAlias(true);

                    // On unchecking, the rule text is refreshed only when repeatType is 1.
                    if(mDatas.get(adapterPosition).repeatType == 1){
                        holder.tvRuleTip.setText(TodoUtils.getSoShotRepeatString(JSONObject.parseObject(mDatas.get(adapterPosition).repeatRule, RepeatRule.class)));
                    }


                    memoTodo.status =0;
                }
                if (mEventListener != null) {
                    mEventListener.onItemComplite(memoTodo);
                }
            }
        });
        holder.mContetnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time rather than the bound one, since drags move
                // rows after binding.
                final int adapterPosition = holder.getAdapterPosition();
                if (mEventListener != null) {
                    mEventListener.onItemViewClicked(adapterPosition, mDatas.get(adapterPosition));
                }
            }
        });

        // Resets the horizontal swipe offset so a recycled holder does not keep a previous row's
        // slide.
        holder.setSwipeItemHorizontalSlideAmount(0);
    }

    /**
     * Open look: secondary text color with every paint flag cleared, then anti-aliasing turned
     * back on.
     */
    private void noCompliteViewPresent(TextView view){
        view.setTextColor(mContext.getResources().getColor(R.color.text_second_color_primary));
        view.getPaint().setFlags(0);
        view.getPaint().setAntiAlias(true);
    }

    /**
     * Done look: same color with the strike-through and anti-aliasing flags.
     */
    private void compliteViewPresent(TextView view){
        view.setTextColor(mContext.getResources().getColor(R.color.text_second_color_primary));
        view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        view.getPaint().setAntiAlias(true);
    }

    @Override
    public long getItemId(int position) {
        return mDatas.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * mContainer is the part that slides on a swipe; mDragHandle is the only area that can start a
     * drag.
     */
    public static class ViewHolder extends AbstractDraggableSwipeableItemViewHolder{
        private LinearLayout mContainer;
        private View mDragHandle;

        private TextView tvContent;
        private CheckBox checkBox;
        private TextView tvRuleTip;
        private LinearLayout mContetnView;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (LinearLayout) itemView.findViewById(R.id.container);
            mDragHandle = itemView.findViewById(R.id.drag_handle);
            tvContent = itemView.findViewById(R.id.tv_todo_content);
            checkBox = itemView.findViewById(R.id.cb_complite);
            tvRuleTip = itemView.findViewById(R.id.tv_rule_tip);
            mContetnView = itemView.findViewById(R.id.ll_content_view);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    /**
     * Maps the touch into the container's coordinates, including its rounded translation, and
     * tests it against the drag handle. For example left 16 and translationX 10.6 give an offset
     * of 16 + (int) 11.1 = 27, so a touch at x 40 is tested at 13.
     */
    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        View containerView = holder.mContainer;
        View dragHandleView = holder.mDragHandle;

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // Returns null, leaving onCheckCanDrop and onMoveItem to decide which moves change the
        // list.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        if(mDatas.get(fromPosition).status == 1 || mDatas.get(toPosition).status == 1){
            return;
        }

        final MemoTodo item = mDatas.remove(fromPosition);

        mDatas.add(toPosition, item);
    }

    /**
     * Rebinds all rows when a drag starts, then tells the listener.
     */
    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
        if (mEventListener != null) {
            mEventListener.onItemDragStart();
        }
    }

    /**
     * Rebinds all rows and reports the drag's from and to positions, even when onMoveItem ignored
     * the move.
     */
    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
        if (mEventListener != null) {
            mEventListener.onItemDragEnd(fromPosition,toPosition);
        }
    }

    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        // touching the drag handle disables swiping
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return 0;
        } else {
            return 8194;
        }
    }

    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    /**
     * Any other type leaves bg at 0, and setBackgroundResource(0) removes the background.
     */
    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
        int bg = 0;
        switch (type) {
            case Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                bg = R.drawable.bg_swipe_item_neutral;
                break;
            case Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                bg = R.drawable.bg_swipe_item_left;
                break;
            case Swipeable.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                bg = R.drawable.bg_swipe_item_right;
                break;
        }

        holder.itemView.setBackgroundResource(bg);
    }

    /**
     * A left swipe removes and a right swipe keeps the item; a canceled or other result returns
     * null, so nothing is done.
     */
    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, int position, int result) {
        switch (result) {
            case Swipeable.RESULT_SWIPED_LEFT:
                return new SwipeLeftResultAction(this, position);
            case Swipeable.RESULT_SWIPED_RIGHT:
                return new SwipeRightResultAction(this, position);
            case Swipeable.RESULT_CANCELED:
            default:
                return null;
        }
    }

    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private MemoTodoAdapter mAdapter;
        private final int mPosition;
        private MemoTodo memoTodo;

        SwipeLeftResultAction(MemoTodoAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            memoTodo = mAdapter.mDatas.remove(mPosition);
            mAdapter.notifyItemRemoved(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            // memoTodo stays null until onPerformAction has run, so the listener only hears of an
            // item that was actually taken out.
            if (mAdapter.mEventListener != null && memoTodo != null) {
                mAdapter.mEventListener.onItemSwipeRemoved(mPosition,memoTodo);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    private static class SwipeRightResultAction extends SwipeResultActionMoveToSwipedDirection {
        private MemoTodoAdapter mAdapter;
        private final int mPosition;
        private MemoTodo memoTodo;
        SwipeRightResultAction(MemoTodoAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            memoTodo = mAdapter.mDatas.get(mPosition);
            mAdapter.notifyItemChanged(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (mAdapter.mEventListener != null && memoTodo != null) {
                mAdapter.mEventListener.onItemSwipeClock(mPosition,memoTodo);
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
     * Gives the SwipeableItemConstants short names such as Swipeable.RESULT_SWIPED_LEFT inside
     * this adapter.
     */
    private interface Swipeable extends SwipeableItemConstants {
    }

    /**
     * Every call site checks the listener for null, so leaving it unset only drops these events.
     */
    public interface EventListener {
        void onItemViewClicked(int position,MemoTodo data);

        void onItemSwipeRemoved(int position,MemoTodo data);

        void onItemSwipeClock(int position,MemoTodo data);
        void onItemDragStart();
        void onItemDragEnd(int from,int to);
        void onItemComplite(MemoTodo memoTodo);
    }

    /**
     * May be replaced at any time; each event reads the current field.
     */
    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }




}
