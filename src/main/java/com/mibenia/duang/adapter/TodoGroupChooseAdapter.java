/*
 * Lists MemoTodoGroup entries as item_todo_group_choose rows for picking a group. Each row shows
 * the group's content and a round dot filled with the group's color. A tap anywhere on a row goes
 * through ButtonVH.onClick to the Callback given to setCallback, with the row's current adapter
 * position. No per-icon actions are wired.
 */
package com.mibenia.duang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoTodoGroup;

import java.util.List;

public class TodoGroupChooseAdapter extends RecyclerView.Adapter<TodoGroupChooseAdapter.ButtonVH> {
    private List<MemoTodoGroup> memoTodoGroupList;
    private Callback mCallback;
    private TextDrawable mDrawableBuilder;

    public TodoGroupChooseAdapter(Context context, List<MemoTodoGroup> memoTodoGroupList) {
        this.memoTodoGroupList = memoTodoGroupList;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public interface Callback {
        void onItemClicked(int position);
    }

    @Override
    public ButtonVH onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_todo_group_choose, parent, false);
        return new ButtonVH(rootView, this);
    }

    @Override
    public void onBindViewHolder(ButtonVH holder, int position) {
        holder.title.setText(memoTodoGroupList.get(position).content);

        // Color.parseColor needs a string such as "#FF8800" and throws on a null or unparseable
        // value, so every group's color must be valid. The drawable is built with empty text, so
        // only the filled circle shows.
        mDrawableBuilder = TextDrawable.builder()
                .buildRound("", Color.parseColor(memoTodoGroupList.get(position).color));
        holder.ivDot.setImageDrawable(mDrawableBuilder);
    }

    @Override
    public int getItemCount() {
        return memoTodoGroupList.size();
    }

    public static class ButtonVH extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView title;
        final TodoGroupChooseAdapter adapter;
        private ImageView ivDot;

        public ButtonVH(View rootView, TodoGroupChooseAdapter adapter) {
            super(rootView);
            this.title = rootView.findViewById(R.id.title);
             ivDot = rootView.findViewById(R.id.iv_dot);
            this.adapter = adapter;
            // Only the root view listens, so a tap anywhere on the row reports that row.
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The callback is called without a null check, so setCallback must run before any row
            // can be tapped. The position can be -1 while a layout is pending.
            adapter.mCallback.onItemClicked(getAdapterPosition());
        }
    }
}
