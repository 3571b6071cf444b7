/*
 * Binds one note card in a list with its text, an optional image and parts of its creation date,
 * and forwards taps to a registered callback. The image comes from a web address or a local file.
 * When a stored local path no longer exists, the note's first image item is looked up through
 * DBManager, written back into the note and saved, so later binds use the new path.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.FileUtils;

public class NoteProvider extends CommonBinder<Note> {

    private Context mContext;

    private OperationCallback operationCallback;


    /**
     * Receives the row's adapter position, read when the tap happens, and the note last bound to
     * the tapped container.
     */
    public interface OperationCallback {
        void onItemClicked(int position, Note note);
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    public NoteProvider(Context context) {
        super(R.layout.item_note_provider);
        this.mContext = context;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, Note note) {
        TextView tvContent = viewHolder.getView(R.id.title);
        if (!TextUtils.isEmpty(note.content)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(note.content);
        }else {
            // INVISIBLE rather than GONE keeps the title's space in the layout for a note with no
            // text.
            tvContent.setVisibility(View.INVISIBLE);
        }
        ImageView ivImage = viewHolder.getView(R.id.iv_img);
        // Inside this branch, a path starting with "http" goes straight to Glide with no existence
        // check, and anything else is treated as a file path.
        if (!TextUtils.isEmpty(note.imgUrl)) {
            // 加载本地图片 网络图片
            if (note.imgUrl.startsWith("http")) {
                ivImage.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(note.imgUrl).into(ivImage);
            } else {
                if (FileUtils.fileIsExists(note.imgUrl)) {
                    // 加载
                    ivImage.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(note.imgUrl).into(ivImage);
                } else {
                    // 从内容查找
                    NoteItem noteItem = DBManager.getInstance().getFirstImageNoteItem(note.id);
                    if (noteItem != null ) {
                        note.imgUrl = noteItem.content;
                        DBManager.getInstance().updateNote(note);
                        // 加载
                        Glide.with(mContext).load(note.imgUrl).into(ivImage);
                        ivImage.setVisibility(View.VISIBLE);
                    } else {
                        ivImage.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            ivImage.setVisibility(View.GONE);
        }

        tvContent.setTag(note);
        // The note is stored as the container's tag, so the click handler reads the note from the
        // view rather than from this bind's parameter.
        viewHolder.getView(R.id.ll_main_container).setTag(note);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationCallback != null) {
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(),(Note) view.getTag());
                }
            }
        });
        viewHolder.setText(R.id.tv_day, DateHelper.getDateString(note.createDate,1));
        viewHolder.setText(R.id.tv_week, DateHelper.getDateString(note.createDate,0));
        viewHolder.setText(R.id.tv_time, DateHelper.getDateString(note.createDate,3));
    }
}
