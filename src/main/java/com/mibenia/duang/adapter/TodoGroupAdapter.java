/*
 * Shows a list of MemoTodoGroup entries in a RecyclerView, one item_todo_group row each, with the
 * group's content as the title plus edit and delete icons. Each ButtonVH keeps a reference to its
 * adapter and sends taps on the row or either icon through onClick to the one Callback set with
 * setCallback, passing the holder's current adapter position. The list is held by reference, so
 * changes to it show only after the adapter is notified.
 */
package com.mibenia.duang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoTodoGroup;

import java.util.List;

public class TodoGroupAdapter extends RecyclerView.Adapter<TodoGroupAdapter.ButtonVH> {
    private List<MemoTodoGroup> memoTodoGroupList;
    private Callback mCallback;

    public TodoGroupAdapter(Context context, List<MemoTodoGroup> memoTodoGroupList) {
        // The Context argument is not stored. The list must be non-null because getItemCount reads
        // its size.
        this.memoTodoGroupList = memoTodoGroupList;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public ButtonVH onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_todo_group, parent, false);
        // The holder gets the adapter so it can read mCallback when a tap happens. A callback set
        // after the rows exist still receives taps.
        return new ButtonVH(rootView, this);
    }

    @Override
    public void onBindViewHolder(ButtonVH holder, int position) {
        holder.title.setText(memoTodoGroupList.get(position).content);
        holder.ivEdit.setTag(position);
    }

    @Override
    public int getItemCount() {
        return memoTodoGroupList.size();
    }

    public static class ButtonVH extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView title;
        final ImageView ivEdit;
        final ImageView ivDelete;
        final TodoGroupAdapter adapter;

        public ButtonVH(View rootView, TodoGroupAdapter adapter) {
            super(rootView);
            this.title = rootView.findViewById(R.id.md_title);
            ivEdit = rootView.findViewById(R.id.iv_edit);
            ivDelete = rootView.findViewById(R.id.iv_delete);
            this.adapter = adapter;
            // One listener serves all three views. onClick tells them apart by view id, so any id
            // other than the two icons counts as a row tap.
            rootView.setOnClickListener(this);
            ivEdit.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until a callback is set.
            if (adapter.mCallback == null) {
                return;
            }

            int id = v.getId();
            if (id == R.id.iv_edit) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout is
                // pending, so receivers should check it before indexing the list.
                adapter.mCallback.onEidtClicked(getAdapterPosition());

            } else if (id == R.id.iv_delete) {
                adapter.mCallback.onDeleteClicked(getAdapterPosition());
            } else {
                adapter.mCallback.onItemClicked(getAdapterPosition());
            }
        }
    }

    public interface Callback {
        void onItemClicked(int position);

        void onEidtClicked(int position);

        void onDeleteClicked(int position);
    }
}
