/*
 * Shows memos in a RecyclerView as either text cards or square image cards, with a multi-select
 * mode on top. Long-pressing a card starts the action mode through OnItemLongPressedLisener, turns
 * on check mode and selects that memo; in check mode taps toggle selection, otherwise they open
 * MemoActivity. Selected memos live in mCheckedItems keyed by memo id, which each bind reads to
 * draw selection and which is dropped when check mode ends. deleteSelectedMemos and
 * mergeSelectedMeos act on that map through DBManager, then clear it, call onCancelSelect and post
 * EventSizeChange(0).
 */
package com.mibenia.duang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibenia.duang.MemoActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.ScreenUtils;
import com.mibenia.duang.view.SupportRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MemoAdapter extends RecyclerView.Adapter<MemoAdapter.MemoHolder> implements View.OnClickListener,View.OnLongClickListener{

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Memo> memoList;
    /**
     * Selected memos keyed by id; null until the first toggle and set back to null when check mode
     * is turned off, so every reader checks for null first.
     */
    private HashMap<Long, Memo> mCheckedItems;
    private OnItemLongPressedLisener mOnItemLongPressedLisener;
    private OnItemSelectLisener mOnItemSelectLisener;
    /**
     * When true, taps toggle selection instead of opening a memo, and cards draw their selected or
     * unselected look.
     */
    private boolean mCheckMode;


    public interface OnItemLongPressedLisener{
        void startActionMode();
    }

    public interface OnItemSelectLisener{
        void onSelect();
        void onCancelSelect();
    }

    /**
     * Both listeners are called without a null check, on long press and on every toggle, so they
     * have to be non-null.
     */
    public MemoAdapter(Context context, List<Memo> objects, OnItemLongPressedLisener onItemLongPressedLisener, OnItemSelectLisener onItemSelectLisener) {
        mContext = context;
        memoList = objects;
        mInflater = LayoutInflater.from(mContext);
        mOnItemLongPressedLisener = onItemLongPressedLisener;
        mOnItemSelectLisener = onItemSelectLisener;
    }

    @Override
    public MemoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View mView = mInflater.inflate(R.layout.memo_item, parent, false);
        MemoHolder memoHolder = new MemoHolder(mView);
        return memoHolder;
    }

    @Override
    public void onBindViewHolder(MemoHolder holder, int position) {
        Memo memo = memoList.get(position);
        String content = memo.mContent;
        // content is HTML rendered through Html.fromHtml; the same parse is done again below for
        // the image test.
        holder.content.setText(Html.fromHtml(content));
        // Both clickable containers carry the memo and its id as tags, because the shared click
        // handlers only get the View and read the memo back from R.string.memo_data.
        holder.hoverView.setTag(R.string.memo_data, memo);
        holder.hoverView.setTag(R.string.memo_id, memo.id);
        holder.imageContainerView.setTag(R.string.memo_data, memo);
        holder.imageContainerView.setTag(R.string.memo_id, memo.id);

        // An mOrder of -1 shows the uploading view; any other value hides it with INVISIBLE, which
        // keeps its layout space.
        if (memo.mOrder == -1) {
            holder.uploadView.setVisibility(View.VISIBLE);
        } else {
            holder.uploadView.setVisibility(View.INVISIBLE);
        }

        // mAttributes holds a color string for Color.parseColor; an empty value hides the dot, and
        // a string parseColor cannot read throws here.
        if(!TextUtils.isEmpty(memo.mAttributes)){
            holder.viewDot.setVisibility(View.VISIBLE);
            holder.viewDot.setBackgroundColor(Color.parseColor(memo.mAttributes));
        }else {
            holder.viewDot.setVisibility(View.INVISIBLE);
        }


        //先判断是否有图片来确定显示哪种ui
        boolean withImage = false;

        // The image card is used only when a wall id is set and the text is empty or renders to
        // fewer than 2 characters; for example content "" with a wall id gives an image card,
        // while a wall id with a long text keeps the text card.
        if(!TextUtils.isEmpty(memo.getMWallId()) && (TextUtils.isEmpty(content) || Html.fromHtml(content).length() < 2)){
            withImage =  true;
        }



        // Each branch sets the visibility of both containers, because holders are recycled between
        // text and image memos.
        if(!withImage){
            holder.imageContainerView.setVisibility(View.GONE);
            holder.hoverView.setVisibility(View.VISIBLE);
            // In check mode a selected text card gets the filled multi-select background and an
            // unselected one a border; outside check mode the plain hover background is used.
            if (mCheckMode) {
                if (isChecked(memo.id)) {
                    holder.hoverView.setBackgroundResource(R.drawable.hover_multi_background_normal);
                } else {
                    holder.hoverView.setBackgroundResource(R.drawable.hover_border_normal);
                }
            } else {
                holder.hoverView.setBackgroundResource(R.drawable.hover_background);
            }
            // mUpdatedTime is a numeric string parsed with Long.parseLong, and a non-numeric value
            // throws; an empty value clears the date so a recycled holder does not show the
            // previous memo's date.
            if(!TextUtils.isEmpty(memo.mUpdatedTime)){
                holder.date.setText(DateHelper.getGridDate(mContext,Long.parseLong(memo.mUpdatedTime)));
            }else {
                holder.date.setText("");
            }
            holder.hoverView.setOnClickListener(this);
            holder.hoverView.setOnLongClickListener(this);
        }else {
            holder.imageContainerView.setVisibility(View.VISIBLE);
            holder.hoverView.setVisibility(View.GONE);
            //设置显示图片的宽高
            int width = ScreenUtils.getScreenWidth(mContext)/2 - DensityUtils.dp2px(mContext,12)  ;
            // The square side is half the screen width minus 12dp; on a 1080-pixel screen where
            // 12dp is 36px, each side is 540 - 36 = 504px. The same size is applied to ivBg and to
            // the container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
            holder.ivBg.setLayoutParams(params);
            // Wall ids starting with "http" are loaded as URLs; any other value is treated as a
            // file path.
            if(memo.getMWallId().startsWith("http")){
                holder.ivBg.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(memo.getMWallId()).into( holder.ivBg);
            }else {
                    holder.ivBg.setVisibility(View.VISIBLE);
                // If the file is gone, the memo's first image item in the database becomes the new
                // wall id and the memo row is updated, so later binds find it directly; with no
                // such item the image is hidden.
                if(FileUtils.fileIsExists(memo.getMWallId())){
                    Glide.with(mContext).load(memo.getMWallId()).into(holder.ivBg);
                }else {
                    MemoItem memoItem = DBManager.getInstance().getFirstImageMemoItem(memo.id);
                    if(memoItem != null){
                        memo.setMWallId(memoItem.content);
                        DBManager.getInstance().getDaoSession().getMemoDao().update(memo);
                        Glide.with(mContext).load(memo.getMWallId()).into(holder.ivBg);
                    }else {
                        holder.ivBg.setVisibility(View.GONE);
                    }
                }
            }
            Glide.with(mContext).load(memo.getMWallId()).into( holder.ivBg);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width,width);
            holder.imageContainerView.setLayoutParams(rlp);

            // In check mode the view_hover overlay marks a selected image card; it is hidden in
            // every other case.
            if (mCheckMode) {
                if (isChecked(memo.id)) {
                    holder.imageeHoverView.setVisibility(View.VISIBLE);
                }else {
                    holder.imageeHoverView.setVisibility(View.GONE);
                }
            } else {
                holder.imageeHoverView.setVisibility(View.GONE);
            }

            holder.imageContainerView.setOnClickListener(this);
            holder.imageContainerView.setOnLongClickListener(this);
            if(!TextUtils.isEmpty(memo.mUpdatedTime)){
                holder.tvDate.setText(DateHelper.getGridDate(mContext,Long.parseLong(memo.mUpdatedTime)));
            }else {
                holder.tvDate.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return memoList.size();
    }

    public static class MemoHolder extends SupportRecyclerView.SupportViewHolder {
        public TextView content;
        public TextView date;
        private View hoverView;
        private View imageContainerView;
        private View imageeHoverView;
        private View uploadView;
        private View viewDot;
        private TextView tvDate;
        private ImageView ivBg;

        public MemoHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.content);
            date = (TextView) itemView.findViewById(R.id.date);
            hoverView = itemView.findViewById(R.id.hover);
            uploadView = itemView.findViewById(R.id.uploading);
            viewDot = itemView.findViewById(R.id.view_dot);
            ivBg = itemView.findViewById(R.id.iv_bg);
            imageContainerView = itemView.findViewById(R.id.rl_imagecontainer);
            imageeHoverView = itemView.findViewById(R.id.view_hover);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Turning check mode off drops every selection; in both cases all rows are rebound to redraw
     * their selection look.
     */
    public void setCheckMode(boolean checkMode) {
        this.mCheckMode = checkMode;
        if (!checkMode) {
            mCheckedItems = null;
        }
        notifyDataSetChanged();
    }

    public boolean getCheckMode() {
        return mCheckMode;
    }

    /**
     * Adds the memo if its id is absent and calls onSelect, or removes it and calls
     * onCancelSelect, then rebinds all rows. The map is created on first use.
     */
    public void toggleCheckedId(long id, Memo memo, View itemView) {
        if (mCheckedItems == null) {
            mCheckedItems = new HashMap<>();
        }
        if (!mCheckedItems.containsKey(id)) {
            mCheckedItems.put(id, memo);
            mOnItemSelectLisener.onSelect();
        } else {
            mCheckedItems.remove(id);
            mOnItemSelectLisener.onCancelSelect();
        }
        notifyDataSetChanged();
    }

    /**
     * False whenever no map exists, for example after check mode has ended.
     */
    public boolean isChecked(long id) {
        return (mCheckedItems != null && mCheckedItems.containsKey(id));
    }

    /**
     * Only the two card containers are routed, and both go through the same handler since both
     * carry the memo tag set in onBindViewHolder.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.hover:
                modeCheckClick(view);
                break;
            case R.id.rl_imagecontainer:
                modeCheckClick(view);
                break;
        }
    }

    /**
     * In check mode a tap toggles the tapped memo; otherwise it opens that memo in MemoActivity by
     * id.
     */
    private void modeCheckClick(View view) {
        Memo memo = (Memo) view.getTag(R.string.memo_data);
        if (mCheckMode) {
            toggleCheckedId(memo.id, memo, view);
            notifyDataSetChanged();
        } else {
            MemoActivity.start(mContext,memo.id);
        }
    }


    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.hover:
                modeCheckLongClick(view);
                break;
            case R.id.rl_imagecontainer:
                modeCheckLongClick(view);
                break;
        }
        // Returning true consumes the long press, so the same touch does not also deliver onClick.
        return true;
    }

    /**
     * Outside check mode a long press first starts the action mode and enables check mode, then
     * selects the pressed memo, so the first selection comes from the same gesture; inside check
     * mode it only toggles.
     */
    private void modeCheckLongClick(View view) {
        if (!mCheckMode) {
            mOnItemLongPressedLisener.startActionMode();
            setCheckMode(true);
        }
        Memo memo = (Memo) view.getTag(R.string.memo_data);
        toggleCheckedId(memo.id, memo, view);
    }

    /**
     * Zero when nothing has been selected yet or after check mode has been left.
     */
    public int getSelectedCount(){
        if(mCheckedItems == null){
            return 0;
        }else {
            return mCheckedItems.size();
        }
    }

    /**
     * Does nothing without a selection. Each selected memo goes to deleteMemoLogic, then the
     * selection is cleared while check mode stays on, and onCancelSelect plus EventSizeChange(0)
     * let the owner refresh.
     */
    public void deleteSelectedMemos() {
        if (mCheckedItems == null || mCheckedItems.size() == 0) {
            return;
        }
        Iterator iter = mCheckedItems.keySet().iterator();
        while (iter.hasNext()){
            Long key = (Long) iter.next();
            DBManager.getInstance().deleteMemoLogic(mCheckedItems.get(key));
        }
        mCheckedItems.clear();
        mOnItemSelectLisener.onCancelSelect();
        EventBus.getDefault().post(new EventSizeChange(0));
    }

    /**
     * Merges the selected memos into one: their contents are joined in the map's key iteration
     * order, which HashMap does not define, and the items of all of them are gathered while each
     * memo is removed with deleteMemoPhysics.
     */
    public void mergeSelectedMeos(){
        if (mCheckedItems == null || mCheckedItems.size() == 0) {
            return;
        }
        Iterator iter = mCheckedItems.keySet().iterator();
        StringBuilder sbContent = new StringBuilder("");
        Memo memo = null;
        List<MemoItem> items = new ArrayList<>();
        while (iter.hasNext()){
            Long key = (Long) iter.next();
            memo = mCheckedItems.get(key);
            sbContent.append(memo.getMContent());
            // Items are read before deleteMemoPhysics runs for the same memo, so they are still
            // there to be inserted again.
            items.addAll(DBManager.getInstance().getMemoItems(memo.id));
            DBManager.getInstance().deleteMemoPhysics(mCheckedItems.get(key));
        }
        // The last memo visited takes the merged content and all items, and is inserted again
        // with its cursor reset to 0.
        if(memo != null){
            memo.setMContent(sbContent.toString());
            memo.setMCursorPosition(0);
            DBManager.getInstance().insertMemo(memo);
            for (MemoItem item : items) {
                // Each gathered item is pointed at memo.id as it stands after insertMemo, then
                // inserted again.
                item.memoId = memo.id;
                DBManager.getInstance().insertMemoItem(item);
            }
        }
        // As in deleteSelectedMemos, the selection is cleared and the owner is told through
        // onCancelSelect and EventSizeChange(0).
        mCheckedItems.clear();
        mOnItemSelectLisener.onCancelSelect();
        EventBus.getDefault().post(new EventSizeChange(0));
    }
}
