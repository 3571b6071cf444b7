/*
 * Fills a grid with Memo items and supports multi-select. Each memo is drawn either as a square
 * image tile, when it has a wall image and next to no text, or as a text card. Taps and long
 * presses on the tile or card come back to the adapter, which reads the Memo from the view's tag.
 * A long press enters check mode through the long-press listener and selects the memo; in check
 * mode taps toggle selection, otherwise they are forwarded to the click listener. Selected memos
 * are kept in a map keyed by id, which is dropped when check mode ends.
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
import com.mibenia.duang.R;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.ScreenUtils;
import com.mibenia.duang.view.SupportRecyclerView;

import java.util.HashMap;
import java.util.List;

public class MemoWidgetAdapter extends RecyclerView.Adapter<MemoWidgetAdapter.MemoHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Holds both presentations: content, date and hoverView for the text card; imageContainerView,
     * ivBg, imageeHoverView and tvDate for the image tile.
     */
    public static class MemoHolder extends SupportRecyclerView.SupportViewHolder {
        public TextView content;
        public TextView date;
        private View hoverView;
        private View uploadView;
        private View viewDot;
        private ImageView ivBg;
        private View imageContainerView;
        private View imageeHoverView;
        private TextView tvDate;


        public MemoHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);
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
     * Same list object the caller passed in; the adapter only reads it.
     */
    private List<Memo> memoList;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemLongPressedLisener mOnItemLongPressedLisener;
    private OnItemSelectLisener mOnItemSelectLisener;
    private OnItemClickLisener mOnItemClickLisener;

    private boolean mCheckMode;
    /**
     * Created on the first toggle and set to null when check mode ends; a null map means nothing
     * is selected.
     */
    private HashMap<Long, Memo> mCheckedItems;


    /**
     * The long-press and select listeners are called without null checks, so they must be
     * non-null; the click listener is checked and may be null.
     */
    public MemoWidgetAdapter(Context context, List<Memo> memoList,
                             OnItemLongPressedLisener onItemLongPressedLisener, OnItemSelectLisener onItemSelectLisener, OnItemClickLisener onItemClickLisener) {
        mContext = context;

        this.memoList = memoList;
        this.mInflater = LayoutInflater.from(context);
        mOnItemLongPressedLisener = onItemLongPressedLisener;
        mOnItemSelectLisener = onItemSelectLisener;
        mOnItemClickLisener = onItemClickLisener;
    }

    public interface OnItemLongPressedLisener {
        void startActionMode();
    }

    public interface OnItemSelectLisener {
        void onSelect();

        void onCancelSelect();
    }

    public interface OnItemClickLisener {
        void onItemClick(View view);
    }


    @Override
    public MemoHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MemoHolder holder = new MemoHolder(mInflater.inflate(R.layout.memo_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MemoHolder memoHolder, int position) {

        Memo memo = memoList.get(position);

        memoHolder.content.setText(Html.fromHtml(memo.getMContent()));
        // The memo and its id go on both clickable views so onClick and onLongClick can recover
        // the memo from whichever one was tapped.
        memoHolder.hoverView.setTag(R.string.memo_data, memo);
        memoHolder.hoverView.setTag(R.string.memo_id, memo.id);

        memoHolder.imageContainerView.setTag(R.string.memo_data, memo);
        memoHolder.imageContainerView.setTag(R.string.memo_id, memo.id);

        // An mOrder of -1 shows the uploading view, and any other value hides it.
        if (memo.mOrder == -1) {
            memoHolder.uploadView.setVisibility(View.VISIBLE);
        } else {
            memoHolder.uploadView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(memo.mAttributes)) {
            memoHolder.viewDot.setVisibility(View.VISIBLE);
            // mAttributes holds a color string, and Color.parseColor throws
            // IllegalArgumentException if it cannot be parsed.
            memoHolder.viewDot.setBackgroundColor(Color.parseColor(memo.mAttributes));
        } else {
            memoHolder.viewDot.setVisibility(View.INVISIBLE);
        }

        // The image tile is used when a wall id exists and the content is empty or renders to
        // fewer than 2 characters; otherwise the text card is used.
        if (!TextUtils.isEmpty(memo.getMWallId()) && (TextUtils.isEmpty(memo.getMContent()) || Html.fromHtml(memo.getMContent()).length() < 2)) {
            memoHolder.imageContainerView.setVisibility(View.VISIBLE);
            memoHolder.hoverView.setVisibility(View.GONE);

            // The square side is half the screen width minus 12dp; a 1080px screen at density 3
            // gives 540 - 36 = 504px.
            int wh = ScreenUtils.getScreenWidth(mContext) / 2 - DensityUtils.dp2px(mContext, 12);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wh, wh);
            memoHolder.ivBg.setLayoutParams(params);
            //本地图片
            if (!memo.getMWallId().startsWith("http")) {
                memoHolder.ivBg.setVisibility(View.VISIBLE);
                // If the local file is gone, the memo's first image item becomes the new wall id
                // and is saved through the memo DAO; with no image item the picture is hidden.
                if (FileUtils.fileIsExists(memo.getMWallId())) {
                    Glide.with(mContext).load(memo.getMWallId()).into(memoHolder.ivBg);
                } else {
                    MemoItem item = DBManager.getInstance().getFirstImageMemoItem(memo.id);
                    if (item != null) {
                        memo.setMWallId(item.content);
                        DBManager.getInstance().getDaoSession().getMemoDao().update(memo);
                        Glide.with(mContext).load(memo.getMWallId()).into(memoHolder.ivBg);
                    } else {
                        memoHolder.ivBg.setVisibility(View.GONE);
                    }
                }
            } else {
                memoHolder.ivBg.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(memo.getMWallId()).into(memoHolder.ivBg);
            }

            Glide.with(mContext).load(memo.getMWallId()).into(memoHolder.ivBg);

            memoHolder.imageContainerView.setLayoutParams(new RelativeLayout.LayoutParams(wh, wh));

            // The image overlay appears only in check mode and only on selected memos.
            if (mCheckMode) {
                if (isChecked(memo.id)) {
                    memoHolder.imageeHoverView.setVisibility(View.VISIBLE);
                } else {
                    memoHolder.imageeHoverView.setVisibility(View.GONE);
                }
            } else {
                memoHolder.imageeHoverView.setVisibility(View.GONE);
            }
            memoHolder.imageContainerView.setOnClickListener(this);
            memoHolder.imageContainerView.setOnLongClickListener(this);

            if (!TextUtils.isEmpty(memo.mUpdatedTime)) {
                // mUpdatedTime is parsed with Long.parseLong, which throws NumberFormatException
                // on non-numeric text.
                memoHolder.tvDate.setText(DateHelper.getGridDate(mContext, Long.parseLong(memo.mUpdatedTime)));
            } else {
                memoHolder.tvDate.setText("");
            }

        } else {

            memoHolder.imageContainerView.setVisibility(View.GONE);
            memoHolder.hoverView.setVisibility(View.VISIBLE);

            // The card background shows three states: selected, unselected in check mode, and
            // normal.
            if (mCheckMode) {
                if (isChecked(memo.id)) {
                    memoHolder.hoverView.setBackgroundResource(R.drawable.hover_multi_background_normal);
                } else {
                    memoHolder.hoverView.setBackgroundResource(R.drawable.hover_border_normal);
                }
            } else {
                memoHolder.hoverView.setBackgroundResource(R.drawable.hover_background);
            }
            if (!TextUtils.isEmpty(memo.mUpdatedTime)) {
                memoHolder.date.setText(DateHelper.getGridDate(mContext, Long.parseLong(memo.mUpdatedTime)));
            } else {
                memoHolder.date.setText("");
            }
            memoHolder.hoverView.setOnClickListener(this);
            memoHolder.hoverView.setOnLongClickListener(this);
        }


    }

    @Override
    public int getItemCount() {
        return memoList.size();
    }

    /**
     * Leaving check mode drops every selection, and either way every row is rebound to show the
     * new state.
     */
    public void setCheckMode(boolean checkMode) {
        mCheckMode = checkMode;
        if (!checkMode) {
            mCheckedItems = null;
        }
        this.notifyDataSetChanged();
    }

    public boolean getCheckMode() {
        return mCheckMode;
    }

    /**
     * Adds the memo if its id is absent, otherwise removes it, and tells the select listener which
     * case happened before rebinding all rows.
     */
    public void toggleCheckedId(long id, Memo memo, View view) {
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

        this.notifyDataSetChanged();
    }

    public boolean isChecked(long id) {

        return mCheckedItems != null && mCheckedItems.containsKey(id);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hover:
            case R.id.rl_imagecontainer:
                Memo memo = (Memo) v.getTag(R.string.memo_data);
                if (mCheckMode) {
                    toggleCheckedId(memo.id, memo, v);
                } else {
                    if (mOnItemClickLisener != null) {
                        mOnItemClickLisener.onItemClick(v);
                    }
                }
                break;

        }
    }


    @Override
    public boolean onLongClick(View v) {
        if (!mCheckMode) {
            mOnItemLongPressedLisener.startActionMode();
            setCheckMode(true);
        }
        Memo memo = (Memo) v.getTag(R.string.memo_data);

        toggleCheckedId(memo.id, memo, v);

        return true;
    }

    /**
     * A null map means no selection, so the count is 0.
     */
    public int getSelectedCount() {

        return mCheckedItems == null ? 0 : mCheckedItems.size();

    }

}
