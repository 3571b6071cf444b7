/*
 * Displays one RecyclerView row per PermissionInfo, filling each row's title, tip text and icon
 * from the resource ids the entry holds, and passes row taps on to a Callback. The adapter keeps
 * the caller's list reference, and getItems returns that same list, so PermissionsDialog reads the
 * user's current selection straight from it. Each ButtonVH holds its adapter so that a click can
 * reach whatever callback is set at that moment.
 */
package com.mibenia.duang.permissions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.R;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.ButtonVH> {
    private List<PermissionInfo> permissionInfoList;
    private Callback mCallback;
    private TextDrawable mDrawableBuilder;

    public PermissionAdapter(Context context, List<PermissionInfo> permissionInfoList) {
        this(permissionInfoList);
    }

    /**
     * Returns the displayed list itself rather than a copy, so changes made through it appear on
     * the next bind.
     */
    public List<PermissionInfo> getItems() {
        return permissionInfoList;
    }

    private PermissionAdapter(List<PermissionInfo> permissionInfoList) {
        this.permissionInfoList = permissionInfoList;
    }

    /**
     * Sets the callback notified when an item is clicked.
     *
     * @param mCallback the callback
     */
    public void setCallback(Callback mCallback) {
        // Set this before rows can be tapped, because ButtonVH.onClick calls mCallback directly.
        this.mCallback = mCallback;
    }

    @Override
    public ButtonVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve while
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_permission, parent, false);
        // The holder keeps the adapter, not the callback, so a callback set after the holders
        // exist is still the one used.
        return new ButtonVH(v, this);
    }

    @Override
    public void onBindViewHolder(ButtonVH holder, int position) {
        // Each of these three fields is a resource id, so setText and setImageResource look the
        // text and drawable up through resources.
        holder.tvTitle.setText(permissionInfoList.get(position).titleResId);
        holder.tvTip.setText(permissionInfoList.get(position).permissionTipRes);
        holder.ivImg.setImageResource(permissionInfoList.get(position).iconResId);
    }

    @Override
    public int getItemCount() {
        return permissionInfoList.size();
    }


    /**
     * A callback to be invoked with the clicked index in {@link PermissionAdapter}.
     */
    public interface Callback {
        /**
         * Called when an item is clicked.
         *
         * @param position the position
         */
        void onItemClicked(int position);
    }

    /**
     * Looks up its three child views once, then handles clicks on the whole row.
     */
    public static class ButtonVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTitle;
        private ImageView ivImg;
        private TextView tvTip;

        private PermissionAdapter adapter;

        public ButtonVH(View itemView, PermissionAdapter adapter) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvTip = itemView.findViewById(R.id.tv_tip);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current index, or RecyclerView.NO_POSITION (-1)
            // when the holder is no longer bound.
            adapter.mCallback.onItemClicked(getAdapterPosition());
        }
    }
}
