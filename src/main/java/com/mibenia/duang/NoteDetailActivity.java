/*
 * Shows one stored note read-only in a RecyclerView whose MultiTypeAdapter binds a String to the
 * header, an Integer to the footer and each NoteItem to a text or image binder. start() puts the
 * note id in the intent, and onCreate builds the adapter before initData fills the shared items
 * list from DBManager. The menu can open the editor (closing this screen), delete the note after a
 * confirmation dialog that posts change events, or share. Sharing briefly appends the footer,
 * captures the list as a JPEG and offers it through a send chooser.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventNoteChange;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.provider.NoteEditImageProvider;
import com.mibenia.duang.provider.NoteEditTextProvider;
import com.mibenia.duang.provider.NoteFooterProvider;
import com.mibenia.duang.provider.NoteHeaderProvider;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.viewcapture.CaptureManager;
import com.mibenia.duang.util.viewcapture.ViewCapture;

import java.util.List;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

public class NoteDetailActivity extends BaseActivity {

    /**
     * Extra key that start() writes and initData reads back; initData falls back to -1 when it is
     * absent.
     */
    public static final String NOTE_ID = "noteId";
    private ActionBar actionBar;
    private RecyclerView reNoteDetail;

    /**
     * The adapter and items are created once in onCreate; initData and share() change items in
     * place and then only call notifyDataSetChanged.
     */
    private MultiTypeAdapter multiTypeAdapter;
    private Items items;

    private LinearLayoutManager linearLayoutManager;

    private long noteId;
    private Note note;

    public static void start(Context context, long noteId) {
        Intent intent = new Intent(context, NoteDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(NOTE_ID, noteId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("随记");
        }

        reNoteDetail = findViewById(R.id.rv_note_detail);
        linearLayoutManager = new LinearLayoutManager(this);
        reNoteDetail.setLayoutManager(linearLayoutManager);

        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        multiTypeAdapter.register(String.class, new NoteHeaderProvider(this));
        multiTypeAdapter.register(Integer.class, new NoteFooterProvider(this));
        // NoteItem rows pick a binder by type: 0 uses the text binder, 1 the image binder, and any
        // other value falls back to text.
        multiTypeAdapter.register(NoteItem.class)
                .to(new NoteEditTextProvider(this, false), new NoteEditImageProvider(this))
                .withClassLinker(new ClassLinker<NoteItem>() {
                    @Override
                    public Class<? extends ItemViewBinder<NoteItem, ?>> index(int position, NoteItem noteItem) {
                        switch (noteItem.type) {
                            case 0:
                                return NoteEditTextProvider.class;
                            case 1:
                                return NoteEditImageProvider.class;
                            default:
                                return NoteEditTextProvider.class;
                        }
                    }
                });
        multiTypeAdapter.setItems(items);

        reNoteDetail.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();

        initData();
    }

    private void initData() {
        // The note found for this id is used directly by getCreateDate below, so the intent must
        // carry the id of an existing note.
        noteId = getIntent().getLongExtra(NOTE_ID,-1);
        List<NoteItem> noteItems = DBManager.getInstance().getNoteItems(noteId);
        note = DBManager.getInstance().findNoteById(noteId);
        items.clear();
        // The creation date goes first as a String, so the String registration binds it to the
        // header binder above all note items.
        items.add(note.getCreateDate());
        for (NoteItem item:noteItems){
            // Only items with non-empty styles get their JSON parsed into a NoteStyle; items
            // without styles keep whatever noteStyle they already had.
            if (!TextUtils.isEmpty(item.styles)) {
                NoteStyle noteStyle = JSON.parseObject(item.styles,NoteStyle.class);
                item.noteStyle = noteStyle;
            }
            items.add(item);
        }
        multiTypeAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_edit) {
            // The editor gets the same id, and this screen finishes so that going back does not
            // return to content that may be out of date.
            AddNoteActivity.start(this,noteId);
            finish();
            return true;
        } else if (id == R.id.action_delete) {
            showDeleteDialog();
            return true;
        } else if (id == R.id.action_share) {
            share();
            return false;
        }
        return false;
    }

    private void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定要删除吗？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // After deletion, the posted events let subscribers such as the note list
                        // reload before this screen closes.
                        DBManager.getInstance().deleteNoteLogic(note);
                        EventBus.getDefault().post(new EventNoteChange());
                        EventBus.getDefault().post(new EventSizeChange(2));
                        finish();
                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .show();
    }

    private void share() {
        // An Integer row binds to the footer binder; it is added last so the save callback can
        // undo it by removing the final element.
        items.add(1);
        multiTypeAdapter.notifyDataSetChanged();
        showDialog("截图中...", true);
        // capture after a short delay so the added footer is laid out
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCapture.with(reNoteDetail).asJPG().setOnSaveResultListener(new CaptureManager.OnSaveResultListener() {
                    @Override
                    public void onSaveResult(boolean result, String filePath, Uri contentUri) {
                        if (result) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            startActivity(Intent.createChooser(shareIntent, "分享到..."));
                        }
                        // The footer is removed and the progress dialog closed whether or not the
                        // save worked; the share chooser opens only when it succeeded.
                        items.remove(items.size() - 1);
                        multiTypeAdapter.notifyDataSetChanged();
                        dismissDialog();
                    }
                }).save();

            }
        },300);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_detail_menu, menu);
        return true;
    }
}
