/*
 * Edits a note as an ordered list of text and image paragraphs shown in a RecyclerView, with one
 * NoteEmpty placeholder kept as the last list entry. Callbacks from the item binders change the
 * shared list and move the focus held in cNoteItem and cPosition; the toolbar icons and
 * TextStyleFragment change that focused item's style. Images come in through a permission check,
 * the gallery picker and a crop screen, and the cropped result is inserted after the focused item.
 * Every save goes through one PublishSubject: a timer emits false every ten seconds while the
 * screen is resumed, and leaving emits true, which closes the screen once the save has run. A save
 * rewrites the note row and all of its item rows, but only when the note has some text or an
 * image.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.alibaba.fastjson.JSON;
import com.haibin.calendarview.CalendarView;
import com.mibenia.duang.bean.NoteEmpty;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventNoteChange;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.fragment.TextStyleFragment;
import com.mibenia.duang.interfaces.OnActionPerformListener;
import com.mibenia.duang.keyboard.KeyboardHeightObserver;
import com.mibenia.duang.keyboard.KeyboardHeightProvider;
import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.provider.NoteEditImageProvider;
import com.mibenia.duang.provider.NoteEditTextProvider;
import com.mibenia.duang.provider.NoteEmptyItemProvider;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.GlideEngine;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.NoteStyleUtils;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.util.UiHandler;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加随记
 */
public class AddNoteActivity extends BaseActivity implements View.OnClickListener, KeyboardHeightObserver {

    /**
     * Intent extra carrying the database id of the note to edit; when it is absent, initData falls
     * back to -1 and a new note is created.
     */
    public static final String NOTE_ID = "noteId";
    private RecyclerView rvAddNote;
    private MultiTypeAdapter multiTypeAdapter;

    /**
     * Backing list shared with the adapter: NoteItem entries in note order, then one NoteEmpty.
     * Every edit callback changes it in place and then notifies the adapter.
     */
    private Items items;
    private LinearLayoutManager linearLayoutManager;

    private int requestMode = 10001;
    /**
     * True once the note has a database row. initData sets it for an existing id, and the first
     * save that inserts a new note sets it too, so later saves update that row instead of
     * inserting again.
     */
    private boolean isEdit = false;
    /**
     * Container for the style panel; it is also set INVISIBLE at keyboard height to hold the
     * keyboard's space.
     */
    FrameLayout flAction;
    private TextStyleFragment textStyleFragment;
    /**
     * Focused item and its index in items. Style actions and insertions apply to these, so each
     * focus change updates both and clears the old item's isFocurs flag.
     */
    private NoteItem cNoteItem;
    private int cPosition;
    private KeyboardHeightProvider keyboardHeightProvider;
    /**
     * Set by onKeyboardHeightChanged; true while the reported keyboard height is above zero.
     */
    private boolean isKeyboardShowing;
    private ActionBar actionBar;
    /**
     * Holds the save pipeline's subscription, which onDestroy disposes.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * -1 for a note not yet stored; the inserted row id replaces it on the first save.
     */
    private long noteId;
    /**
     * Working date that the calendar and wheel dialogs change. Only confirming a dialog copies it
     * into currentCalendar, the date that save writes as createDate. For a new note both start at
     * the current time.
     */
    private Calendar selectCalendar = Calendar.getInstance();
    private Calendar currentCalendar = Calendar.getInstance();
    /**
     * Built each time the date dialog opens. The wheel dialog, opened from inside it, scrolls this
     * calendar to the confirmed date.
     */
    private CalendarView calendarView;
    private TextView tvDateTip;

    /**
     * Toolbar icons; updateView tints bold, italic, underline and the three alignment icons to
     * show the focused item's style.
     */
    private ImageView ivActionColor;
    private ImageView ivActionInsertImage;
    private ImageView ivActionBold;
    private ImageView ivActionItalic;
    private ImageView ivActionUnderline;
    private ImageView ivActionAlignLeft;
    private ImageView ivActionAlignRight;
    private ImageView ivActionAlignCenter;
    private ImageView ivActionIndent;
    private ImageView ivActionOutdent;

    // 定时保存
    private CompositeDisposable clockComposityDisposable = new CompositeDisposable();

    /**
     * 利用subject来保存数据，保证数据保存完成后才能返回
     */
    private PublishSubject<Boolean> savePublishSubjec;

    /**
     * Wires the adapter and its three binders, loads the note, attaches the style panel and
     * toolbar icons, starts keyboard height tracking and subscribes the save pipeline. initData
     * runs after the adapter is attached because it notifies the adapter and sets the first focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        // Created first because the timer and leave actions call onNext on it; the subscription
        // set up further down is what runs the saves.
        savePublishSubjec = PublishSubject.create();
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("随记");
        }
        rvAddNote = findViewById(R.id.rv_add_note);
        linearLayoutManager = new LinearLayoutManager(this);
        rvAddNote.setLayoutManager(linearLayoutManager);
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        NoteEditTextProvider textProvider = new NoteEditTextProvider(this, true);
        // Text rows report focus, Enter, delete and text changes here; each handler keeps items,
        // cNoteItem and cPosition in step.
        textProvider.setOnOperationListener(new NoteEditTextProvider.OnOperationListener() {
            @Override
            public void onEdit(int position) {
                // Moves focus to the tapped text row: the old item loses its flag before cNoteItem
                // is replaced, then the panel and the toolbar icons are refreshed from the new
                // item's style.
                Logger.e("onEdit:position:" + position);
                cNoteItem.isFocurs = false;
                cNoteItem = (NoteItem) items.get(position);
                cNoteItem.isFocurs = true;
                cPosition = position;
                if (textStyleFragment != null) {
                    textStyleFragment.setNoteStyle(cNoteItem.noteStyle);
                }
                updateView(cNoteItem.noteStyle);
            }

            @Override
            public void onKeyEnter(int position, String content1, String content2) {
                Logger.e("onKeyEnter:" + content1 + "," + content2);
                NoteItem noteItem = (NoteItem) items.get(position);
                if (content1.endsWith("\n")) {
                    noteItem.content = content1.substring(0, content1.lastIndexOf("\n"));
                } else {
                    noteItem.content = content1;
                }
                noteItem.isFocurs = false;
                // The new item takes a copy of the focused item's style, so formatting carries
                // over to the new paragraph.
                NoteItem noteItem2 = getNoteItem(0);
                noteItem2.content = content2;
                items.add(position + 1, noteItem2);
                multiTypeAdapter.notifyDataSetChanged();
                rvAddNote.scrollToPosition(position + 1);
                cNoteItem = noteItem2;
                cNoteItem.isFocurs = true;
                cPosition = position + 1;
            }

            @Override
            public void onKeyDelete(int position) {
                Logger.e("onKeyDeleteposition:" + position);
                // The first row has nothing above to merge into, and an index past the list end is
                // ignored.
                if (position <= 0 || items.size() <= position) {
                    return;
                }
                // The merge runs only when cPosition is not the row just above, and only into a
                // text row; an image row above leaves both rows as they are.
                if (cPosition != position - 1) {
                    NoteItem cNoteItem2 = (NoteItem) items.get(position - 1);
                    NoteItem noteItem2 = (NoteItem) items.get(position);
                    if (cNoteItem2.type == 0) {
                        cNoteItem2.isFocurs = true;
                        // The cursor goes to the old end of the previous text, which is the join
                        // point: "ab" and "cd" become "abcd" with the cursor at 2.
                        cNoteItem2.focursPosition = cNoteItem2.content.length();
                        cNoteItem2.content += noteItem2.content;
                        items.remove(position);
                        multiTypeAdapter.notifyDataSetChanged();
                        cNoteItem = cNoteItem2;
                        cNoteItem.isFocurs = true;
                        cPosition = position - 1;
                    }
                }
            }

            @Override
            public void onTextChange(int position, String content, int focurs) {
                // Copies each edit back into its item, so save, which reads items, sees the typed
                // text and the cursor position.
                Logger.e("onTextChangeposition:" + position + ",content:" + content + ",focusPosition" + focurs);
                NoteItem noteItem = (NoteItem) items.get(position);
                noteItem.content = content;
                noteItem.isFocurs = true;
                noteItem.focursPosition = focurs;
            }
        });

        NoteEditImageProvider imageProvider = new NoteEditImageProvider(this);
        // Image rows report selection and deletion here.
        imageProvider.setOnOperationListener(new NoteEditImageProvider.OnOperationListener() {
            @Override
            public void onFocurs(int position) {
                NoteItem noteItem = (NoteItem) items.get(position);
                noteItem.isFocurs = true;
                cNoteItem.isFocurs = false;
                // Both the new and the old focused rows are rebound so each redraws its focus
                // state. cPosition still holds the old index when the second notify runs, which is
                // why it is updated only afterwards.
                multiTypeAdapter.notifyItemChanged(position);
                multiTypeAdapter.notifyItemChanged(cPosition);
                cNoteItem = noteItem;
                cNoteItem.isFocurs = true;
                cPosition = position;
            }

            @Override
            public void onDelete(int position) {
                // After a delete, focus moves to the item that slid into this index. This can be
                // the trailing NoteEmpty, whose cast would fail if the deleted image was the last
                // real item. cPosition follows the focused item.
                items.remove(position);
                if (items.size() > position) {
                    cNoteItem = (NoteItem) items.get(position);
                    cNoteItem.isFocurs = true;
                    cPosition = position;
                }
                multiTypeAdapter.notifyDataSetChanged();
                if (items.size() > position) {
                    rvAddNote.scrollToPosition(position);
                }
            }
        });

        NoteEmptyItemProvider emptyProvider = new NoteEmptyItemProvider(this);
        emptyProvider.setOnOperationListener(new NoteEmptyItemProvider.OnOperationListener() {
            @Override
            public void onClick() {
                // A tap on the trailing placeholder focuses the last real item, which sits at size
                // - 2 because NoteEmpty is last. With [text, image, NoteEmpty] it focuses the
                // image at index 1; with only the placeholder left, nothing happens.
                if (items.size() >= 2) {
                    cNoteItem.isFocurs = false;
                    cNoteItem = (NoteItem) items.get(items.size() - 2);
                    cNoteItem.isFocurs = true;
                    cPosition = items.size() - 2;
                    multiTypeAdapter.notifyItemChanged(cPosition);
                    showSoftBoard(rvAddNote);
                }
            }
        });
        multiTypeAdapter.register(NoteEmpty.class, emptyProvider);
        // NoteItem rows use one of two binders, chosen per item by type: 1 selects the image
        // binder and every other value selects the text binder.
        multiTypeAdapter.register(NoteItem.class).to(textProvider, imageProvider).withClassLinker(new ClassLinker<NoteItem>() {
            @NonNull
            @Override
            public Class<? extends ItemViewBinder<NoteItem, ?>> index(int position, @NonNull NoteItem noteItem) {
                switch (noteItem.type) {
                    case 1: //图片
                        return NoteEditImageProvider.class;
                    case 0://文字
                    default:
                        return NoteEditTextProvider.class;
                }
            }
        });
        // The adapter holds this same Items instance, so changes made to items show up after each
        // notify.
        multiTypeAdapter.setItems(items);
        rvAddNote.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        initData();
        flAction = findViewById(R.id.fl_action);
        textStyleFragment = new TextStyleFragment();
        // Action codes from the style panel: 0 and 1 change the text size by +1 and -1; 2, 3 and 4
        // set alignment 2, 0 and 1, which updateView shows as right, left and centre; 5 sets the
        // colour string passed as the first param; 6 to 9 toggle bold, italic, underline and
        // strike-through; 10 and 11 indent and outdent. Afterwards the panel, the toolbar and the
        // focused row are refreshed.
        textStyleFragment.setOnActionPerformListener(new OnActionPerformListener() {
            @Override
            public void onActionPerform(int action, Object... params) {
                switch (action) {
                    case 0:
                        NoteStyleUtils.changeTextSize(cNoteItem.noteStyle, 1);
                        break;
                    case 1:
                        NoteStyleUtils.changeTextSize(cNoteItem.noteStyle, -1);
                        break;
                    case 2:
                        NoteStyleUtils.changeAlign(cNoteItem.noteStyle, 2);
                        break;
                    case 3:
                        NoteStyleUtils.changeAlign(cNoteItem.noteStyle, 0);

                        break;
                    case 4:
                        NoteStyleUtils.changeAlign(cNoteItem.noteStyle, 1);

                        break;
                    case 5:
                        if (params != null && params.length > 0) {
                            String color = (String) params[0];
                            NoteStyleUtils.changeColor(cNoteItem.noteStyle, color);
                        }
                        break;
                    case 6:
                        NoteStyleUtils.changeBold(cNoteItem.noteStyle);
                        break;
                    case 7:
                        NoteStyleUtils.changeItalic(cNoteItem.noteStyle);
                        break;
                    case 8:
                        NoteStyleUtils.changeUnderline(cNoteItem.noteStyle);
                        break;
                    case 9:
                        NoteStyleUtils.changeStrikeThrough(cNoteItem.noteStyle);
                        break;
                    case 10:
                        NoteStyleUtils.indent(cNoteItem);
                        break;
                    case 11:
                        NoteStyleUtils.outdent(cNoteItem);
                        break;
                }
                if (textStyleFragment != null) {
                    textStyleFragment.setNoteStyle(cNoteItem.noteStyle);
                }
                updateView(cNoteItem.noteStyle);
                multiTypeAdapter.notifyItemChanged(cPosition);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_action, textStyleFragment, TextStyleFragment.class.getName()).commit();
        keyboardHeightProvider = new KeyboardHeightProvider(this);
        // start is deferred with post so it runs from the view's message queue after the content
        // view is attached.
        findViewById(R.id.mCoordinatorLayout).post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });
        ivActionColor = findViewById(R.id.iv_action_txt_color);
        ivActionInsertImage = findViewById(R.id.iv_action_insert_image);
        ivActionBold = findViewById(R.id.iv_action_bold);
        ivActionItalic = findViewById(R.id.iv_action_italic);
        ivActionUnderline = findViewById(R.id.iv_action_underline);
        ivActionAlignLeft = findViewById(R.id.iv_action_justify_left);
        ivActionAlignRight = findViewById(R.id.iv_action_justify_right);
        ivActionAlignCenter = findViewById(R.id.iv_action_justify_center);
        ivActionIndent = findViewById(R.id.iv_action_indent);
        ivActionOutdent = findViewById(R.id.iv_action_outdent);
        // All icons share onClick, which tells them apart by view id.
        ivActionColor.setOnClickListener(this);
        ivActionInsertImage.setOnClickListener(this);
        ivActionBold.setOnClickListener(this);
        ivActionItalic.setOnClickListener(this);
        ivActionUnderline.setOnClickListener(this);
        ivActionAlignLeft.setOnClickListener(this);
        ivActionAlignRight.setOnClickListener(this);
        ivActionAlignCenter.setOnClickListener(this);
        ivActionIndent.setOnClickListener(this);
        ivActionOutdent.setOnClickListener(this);
        // Each save request passes through this subject: false from the ten-second timer only
        // saves, and true from saveNoteAndLeave also closes the screen. concatMap finishes one
        // request's save before it starts the next, so a timed save and a leave save do not
        // overlap.
        savePublishSubjec.concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        // save() runs on the main thread, where the item list is edited, so it
                        // never reads the list halfway through an edit.
                        try {
                            save();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        e.onNext(aBoolean);
                        e.onComplete();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    dismissDialog();
                    EventBus.getDefault().post(new EventNoteChange());
                    finish();
                }
            }

            // An exception thrown inside save() is caught in the inner source, so later saves,
            // including save-and-leave, still reach onNext.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * For an existing note, fills items from the database; for a new note, adds one empty text
     * item. Both paths end the list with NoteEmpty and then focus index 0. A stored note with no
     * items leaves cNoteItem null and closes the screen.
     */
    private void initData() {
        noteId = getIntent().getLongExtra(NOTE_ID, -1L);
        if (noteId != -1L) {
            isEdit = true;
            //查询所有的noteitem
            List<NoteItem> noteItems = DBManager.getInstance().getNoteItems(noteId);
            items.clear();
            for (int i = 0; i < noteItems.size(); i++) {
                NoteItem noteItem = noteItems.get(i);
                // Styles are stored as JSON text in styles and parsed into noteStyle here; save
                // writes them back the same way. An empty string leaves noteStyle as NoteItem set
                // it.
                if (!TextUtils.isEmpty(noteItem.styles)) {
                    noteItem.noteStyle = JSON.parseObject(noteItem.styles, NoteStyle.class);
                }
                if (i == 0) {
                    cNoteItem = noteItem;
                }
                items.add(noteItem);
            }
            items.add(new NoteEmpty());
        } else {
            cNoteItem = new NoteItem();
            items.add(cNoteItem);
            items.add(new NoteEmpty());
        }
        if (cNoteItem == null) {
            finish();
            return;
        }
        cNoteItem.isFocurs = true;
        cNoteItem.focursPosition = 0;
        cPosition = 0;
        multiTypeAdapter.notifyDataSetChanged();
        // The keyboard opens by itself only for a new note, 200 ms after setup.
        if (!isEdit) {
            UiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //展开键盘
                    KeyBoardUtils.showInputMethod(getRootLayout());
                }
            }, 200L);
        }
        if (isEdit) {
            Note note = DBManager.getInstance().findNoteById(noteId);
            // The stored createDate string is parsed back, so a re-save keeps the original date
            // unless a new one is confirmed.
            Date date = StringUtil.stringToDate(note.createDate);
            currentCalendar.setTime(date);
            // selectCalendar starts as a copy, so wheel-picker changes to it leave
            // currentCalendar untouched until a dialog is confirmed.
            selectCalendar = (Calendar) currentCalendar.clone();
        }
    }

    /**
     * Inserts the cropped image after the focused item and focuses it. Only the bounds are
     * decoded, which reads the width and height into the image's style without loading pixels.
     * When the image lands just before NoteEmpty, an empty text item follows it: [text, NoteEmpty]
     * with cPosition 0 becomes [text, image, text, NoteEmpty] with cPosition 1.
     */
    private void addImage(Intent i) {
        final Uri resultUri = UCrop.getOutput(i);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String path = new File(resultUri.getPath()).getAbsolutePath();
        BitmapFactory.decodeFile(new File(resultUri.getPath()).getAbsolutePath(), options);
        cNoteItem.isFocurs = false;
        NoteItem imageItem = getNoteItem(1);
        imageItem.noteStyle.width = options.outWidth;
        imageItem.noteStyle.height = options.outHeight;
        imageItem.content = path;
        items.add(cPosition + 1, imageItem);
        cNoteItem = imageItem;
        cPosition++;
        Object nextItem = items.get(cPosition + 1);
        if (nextItem instanceof NoteEmpty) {
            // This text item copies the style of cNoteItem, which is now the image item, and it is
            // left unfocused.
            NoteItem textItem = getNoteItem(0);
            textItem.isFocurs = false;
            items.add(cPosition + 1, textItem);
        }
        multiTypeAdapter.notifyDataSetChanged();
        rvAddNote.scrollToPosition(cPosition);
    }

    /**
     * On API 23 and above, storage access is first asked through the app's permissions dialog; the
     * gallery opens after a grant or when no request is needed, and closing the dialog does
     * nothing. Older versions grant permissions at install, so the gallery opens at once.
     */
    private void grandStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            KeyBoardUtils.hideInputMethod(this);
            PermissionsDialog.OnPermissonListener listener = new PermissionsDialog.OnPermissonListener() {

                @Override
                public void onRequestPermission(List<PermissionInfo> list) {
                    PermissionsManager.processChoosePermissions(AddNoteActivity.this, list,
                            new SimplePermissionsResultCallBack() {
                                @Override
                                public void onGrantedSuccess() {
                                    callGallery();
                                }
                            });
                }

                @Override
                public void onNoNeedShow() {
                    callGallery();
                }

                @Override
                public void onClickClose() {
                }
            };
            new PermissionsDialog(this, PermissionsDialog.getAlbumRequestPermissionList(), listener).show();
        } else {
            callGallery();
        }
    }

    @Override
    public void onClick(View v) {
        // The colour icon toggles the style panel and the image icon starts the permission and
        // gallery flow; both return before the refresh. Every other icon changes the focused
        // item's style, and then the toolbar tints and that row are refreshed.
        int i = v.getId();
        if (i == R.id.iv_action_txt_color) {
            //选择颜色
            showSetTextStyleView();
            return;
        } else if (i == R.id.iv_action_insert_image) {
            grandStoragePermission();
            return;
        } else if (i == R.id.iv_action_bold) {
            NoteStyleUtils.changeBold(cNoteItem.noteStyle);
        } else if (i == R.id.iv_action_italic) {
            NoteStyleUtils.changeItalic(cNoteItem.noteStyle);
        } else if (i == R.id.iv_action_underline) {
            NoteStyleUtils.changeUnderline(cNoteItem.noteStyle);
        } else if (i == R.id.iv_action_justify_left) {
            NoteStyleUtils.changeAlign(cNoteItem.noteStyle, 0);
        } else if (i == R.id.iv_action_justify_right) {
            NoteStyleUtils.changeAlign(cNoteItem.noteStyle, 2);
        } else if (i == R.id.iv_action_justify_center) {
            NoteStyleUtils.changeAlign(cNoteItem.noteStyle, 1);
        } else if (i == R.id.iv_action_indent) {
            NoteStyleUtils.indent(cNoteItem);
        } else if (i == R.id.iv_action_outdent) {
            NoteStyleUtils.outdent(cNoteItem);
        }
        updateView(cNoteItem.noteStyle);
        multiTypeAdapter.notifyItemChanged(cPosition);
    }

    /**
     * Tints toolbar icons from a style. A flag of 1 marks bold, italic or underline as in use, and
     * textGravity 0, 1 or 2 lights left, centre or right. All three alignment icons are cleared
     * first so only one stays lit, and any other gravity value lights none. A null style leaves
     * the icons as they were.
     */
    private void updateView(NoteStyle noteStyle) {
        if (noteStyle == null)
            return;
        if (noteStyle.italic == 1) {
            setInUse(ivActionItalic);
        } else {
            setNotInUse(ivActionItalic);
        }
        if (noteStyle.bold == 1) {
            setInUse(ivActionBold);
        } else {
            setNotInUse(ivActionBold);
        }
        if (noteStyle.underline == 1) {
            setInUse(ivActionUnderline);
        } else {
            setNotInUse(ivActionUnderline);
        }
        setNotInUse(ivActionAlignLeft);
        setNotInUse(ivActionAlignCenter);
        setNotInUse(ivActionAlignRight);
        //对齐方式
        switch (noteStyle.textGravity) {
            case 0:
                setInUse(ivActionAlignLeft);
                break;
            case 1:
                setInUse(ivActionAlignCenter);
                break;
            case 2:
                setInUse(ivActionAlignRight);
                break;
            default:
                break;
        }
    }

    /**
     * In-use icons take the theme's primary colour; idle icons take the tintColor resource.
     */
    private void setInUse(ImageView mSelectedView) {
        mSelectedView.setColorFilter(getColorPrimary());
    }

    private void setNotInUse(ImageView mSelectedView) {
        mSelectedView.setColorFilter(ContextCompat.getColor(this, R.color.tintColor));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.add_note_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and the save item both save and leave; the date item opens the date dialog.
        if (item.getItemId() == android.R.id.home) {
            saveNoteAndLeave();
            return true;
        } else if (item.getItemId() == R.id.action_save) {
            saveNoteAndLeave();
        } else if (item.getItemId() == R.id.action_date) {
            //选择日期
            showDateChooseDialog();
        }
        return false;
    }

    /**
     * Builds the month calendar dialog. Paging or tapping a day writes selectCalendar and the
     * month label, and only the confirm button copies the date into currentCalendar. Tapping the
     * top bar opens the year and month wheels.
     */
    private void showDateChooseDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_decday_choose_date, null);
        calendarView = view.findViewById(R.id.calendarView);
        tvDateTip = view.findViewById(R.id.tv_date_tip);
        view.findViewById(R.id.rl_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWheelChooseDateDialog();
            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // Paging moves the working date to the shown month: to today's day when
                // getMonthSpace gives 0 against the current month, otherwise to the 1st.
                // CalendarView months count from 1 and Calendar months from 0, so paging to month
                // 3 sets MONTH to 2.
                Calendar curCalendar = Calendar.getInstance();
                // The day is set to 1 before year and month so that a day such as the 31st cannot
                // roll the date into the following month.
                curCalendar.set(Calendar.DAY_OF_MONTH, 1);
                curCalendar.set(Calendar.YEAR, year);
                curCalendar.set(Calendar.MONTH, month - 1);
                String selectMonth = TodoUtils.SDF.format(curCalendar.getTime());
                String currentMonth = TodoUtils.SDF.format(Calendar.getInstance().getTime());
                int space = TodoUtils.getMonthSpace(selectMonth, currentMonth);
                if (space == 0) {
                    curCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                } else {
                    curCalendar.set(Calendar.DAY_OF_MONTH, 1);
                }
                String text = new SimpleDateFormat("yyyy年MM月").format(curCalendar.getTime());
                tvDateTip.setText(text);
                selectCalendar = curCalendar;
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Only selections reported with isClick true change the working date.
                if (isClick) {
                    Calendar curCalendar = Calendar.getInstance();
                    curCalendar.set(Calendar.YEAR, calendar.getYear());
                    curCalendar.set(Calendar.MONTH, calendar.getMonth() - 1);
                    curCalendar.set(Calendar.DAY_OF_MONTH, calendar.getDay());
                    selectCalendar = curCalendar;
                    SimpleDateFormat selectDateFormat = new SimpleDateFormat("yyyy年MM月");
                    String text = selectDateFormat.format(selectCalendar.getTime());
                    tvDateTip.setText(text);
                }
            }
        });

        // The label and the calendar open on selectCalendar, the working date.
        SimpleDateFormat selectDateFormat = new SimpleDateFormat("yyyy年MM月");
        String text = selectDateFormat.format(selectCalendar.getTime());
        tvDateTip.setText(text);
        int curYear = selectCalendar.get(Calendar.YEAR);
        int curMonth = selectCalendar.get(Calendar.MONTH) + 1;
        int curDay = selectCalendar.get(Calendar.DAY_OF_MONTH);
        if (selectCalendar != null) {
            calendarView.scrollToCalendar(curYear, curMonth, curDay, true);
        }

        new MaterialDialog.Builder(this)
                .customView(view, true)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        currentCalendar = (Calendar) selectCalendar.clone();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Year and month wheels: years 1900 to 2100, both wheels wrapping around, three rows visible
     * and the selected row in the theme's primary colour. They start at the working date.
     * Confirming copies it into currentCalendar and scrolls the month calendar to it. An outside
     * touch or back cannot close the dialog, only its buttons.
     */
    private void showWheelChooseDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_year_month_choose, null);
        WheelYearPicker wpYear = view.findViewById(R.id.wp_year);
        WheelMonthPicker wpMonth = view.findViewById(R.id.wp_month);
        wpYear.setCurved(true);
        wpYear.setCyclic(true);
        wpYear.setYearStart(1900);
        wpYear.setYearEnd(2100);
        wpYear.setItemTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        wpYear.setItemTextSize(DensityUtils.sp2px(this, 20));
        wpYear.setVisibleItemCount(3);
        wpMonth.setCurved(true);
        wpMonth.setCyclic(true);
        wpMonth.setItemTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        wpMonth.setItemTextSize(DensityUtils.sp2px(this, 20));
        wpMonth.setVisibleItemCount(3);
        TypedValue colorPrimary = new TypedValue();
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, colorPrimary, true);
        wpYear.setSelectedItemTextColor(colorPrimary.data);
        wpMonth.setSelectedItemTextColor(colorPrimary.data);
        // An error while setting the start position is only printed, and the dialog still opens.
        try {
            int curYear = selectCalendar.get(Calendar.YEAR);
            int curMonth = selectCalendar.get(Calendar.MONTH) + 1;
            wpYear.setSelectedYear(curYear);
            wpMonth.setSelectedMonth(curMonth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        wpYear.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The wheel changes selectCalendar in place. Cancelling the dialog does not undo
                // this, but currentCalendar changes only when a date dialog is confirmed.
                Integer selectItem = (Integer) data;
                selectCalendar.set(Calendar.YEAR, selectItem);
            }
        });
        wpMonth.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Wheel months run 1 to 12 and Calendar months 0 to 11, so picking 3 sets MONTH to
                // 2.
                Integer selectItem = (Integer) data;
                selectCalendar.set(Calendar.MONTH, selectItem - 1);
            }
        });
        new MaterialDialog.Builder(AddNoteActivity.this)
                .customView(view, true)
                .title("日期")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        currentCalendar = (Calendar) selectCalendar.clone();
                        int curYear = currentCalendar.get(Calendar.YEAR);
                        int curMonth = currentCalendar.get(Calendar.MONTH) + 1;
                        int curDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
                        if (calendarView != null) {
                            calendarView.scrollToCalendar(curYear, curMonth, curDay, true);
                        }
                        dialog.dismiss();
                    }
                }).negativeText("取消").canceledOnTouchOutside(false).cancelable(false).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful crop result is added as an image item, and a crop error shows a toast;
        // every result still reaches the superclass.
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                addImage(data);
            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops into a new PNG in the app's img folder, named from the current time in milliseconds as
     * img_ plus the millis, so each crop gets its own file. The crop starts at the source aspect
     * ratio, allows free-style resizing and caps output at 1280 by 1280 pixels.
     */
    private void startCrop(Uri uri) {
        Calendar calendar = Calendar.getInstance();
        long temp = calendar.getTimeInMillis();
        String destinationFileName = "img_" + temp + ".png";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(StorageUtils.getDirPath(this, "img"), destinationFileName)));
        uCrop = uCrop.useSourceImageAspectRatio();
        uCrop = uCrop.withMaxResultSize(1280, 1280);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * Opens the picture picker for one image (selection mode 1) and sends the first result to the
     * crop screen. Content or http paths are parsed as URIs as they are, and any other path is
     * treated as a local file. Cancelling the picker does nothing.
     */
    private void callGallery() {
        if (isKeyboardShowing) {
            KeyBoardUtils.hideInputMethod(AddNoteActivity.this);
        }
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        String path = result.get(0).getAvailablePath();
                        Uri inputUri = null;
                        if (PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)) {
                            inputUri = Uri.parse(path);
                        } else {
                            File file = new File(path);
                            inputUri = Uri.fromFile(file);
                        }
                        if (inputUri != null) {
                            startCrop(inputUri);
                        } else {
                            Toast.makeText(mActivity, "出错", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Shows the crop error's message, or a generic message when UCrop returns no error.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles the style panel, hiding an open keyboard before the panel is shown.
     */
    private void showSetTextStyleView() {
        if (flAction.getVisibility() == View.VISIBLE) {
            flAction.setVisibility(View.GONE);
        } else {
            if (isKeyboardShowing) {
                KeyBoardUtils.hideInputMethod(this);
            }
            flAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes a blank, focused item of the given type (0 text, 1 image) with a copy of the focused
     * item's style, so a new paragraph or image starts with the current formatting. If the copy
     * fails, the error is only printed and noteStyle stays as NoteItem set it.
     */
    private NoteItem getNoteItem(int type) {
        NoteItem noteItem = new NoteItem();
        noteItem.type = type;
        noteItem.isFocurs = true;
        noteItem.focursPosition = 0;
        noteItem.content = "";
        try {
            noteItem.noteStyle = (NoteStyle) cNoteItem.noteStyle.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noteItem;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in steps: the first press hides an open keyboard, the next closes a
        // visible style panel, and one more saves and leaves. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isKeyboardShowing) {
                KeyBoardUtils.hideInputMethod(this);
                return true;
            } else if (flAction.getVisibility() == View.VISIBLE) {
                flAction.setVisibility(View.GONE);
                return true;
            }
            if (isKeyboardShowing) {
                KeyBoardUtils.hideInputMethod(this);
            }
            saveNoteAndLeave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the saving dialog, then asks the save pipeline to save and close; the pipeline's
     * onNext dismisses the dialog and finishes.
     */
    private void saveNoteAndLeave() {
        if (isKeyboardShowing) {
            KeyBoardUtils.hideInputMethod(this);
        }
        showDialog("保存中...", false);
        savePublishSubjec.onNext(true);
    }

    /**
     * Rewrites the note. The row gets the confirmed date, the current time as updateDate, and as
     * summaries the first non-empty text and the first non-empty image path in list order. An
     * existing note is updated and its item rows deleted; a new one is inserted and its id kept.
     * Then every NoteItem is inserted again with its style as JSON.
     */
    private void save() {
        Logger.e("AddNoteActivity", "saveStart");
        Note note;
        if (isEdit) {
            note = DBManager.getInstance().findNoteById(noteId);
        } else {
            note = new Note();
            note.status = 0;
        }
        // The note date comes from currentCalendar, which changes only when a date dialog is
        // confirmed.
        note.createDate = StringUtil.converToString(currentCalendar.getTime());
        note.updateDate = StringUtil.converToString(new Date());
        // For example, [text "", image "a.png", text "hi", NoteEmpty] gives content "hi" and
        // imgUrl "a.png".
        String noteContent = "";
        String noteImg = "";
        for (Object item : items) {
            if (item instanceof NoteItem) {
                NoteItem noteItem = (NoteItem) item;
                if (noteItem.type == 0) {
                    //文字
                    if (!TextUtils.isEmpty(noteItem.content) && TextUtils.isEmpty(noteContent)) {
                        noteContent = noteItem.content;
                    }
                }
                if (noteItem.type == 1) {
                    //图片
                    if (!TextUtils.isEmpty(noteItem.content) && TextUtils.isEmpty(noteImg)) {
                        noteImg = noteItem.content;
                    }
                }
            }
        }
        // A note with no text and no image is not stored: a new one gets no row, and an existing
        // one keeps its old content and items.
        if (TextUtils.isEmpty(noteContent) && TextUtils.isEmpty(noteImg)) {
            return;
        }
        note.content = noteContent;
        note.imgUrl = noteImg;
        if (isEdit) {
            DBManager.getInstance().updateNote(note);
            DBManager.getInstance().deleteNoteItemByNoteId(noteId);
        } else {
            // isEdit flips here, so every later save, timed or on leaving, updates this row
            // instead of adding another; EventSizeChange(2) is therefore posted once per new note.
            isEdit = true;
            noteId = DBManager.getInstance().insertNote(note);
            EventBus.getDefault().post(new EventSizeChange(2));
        }
        Logger.e("AddNoteActivity", "items:" + items.size());
        // position records each item's index in items. NoteEmpty is skipped, and because it is
        // last it shifts no index.
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (object instanceof NoteItem) {
                NoteItem noteItem = (NoteItem) object;
                Logger.e("AddNoteActivity", "NoteItem:" + noteItem.content);
                noteItem.noteId = noteId;
                noteItem.styles = JSON.toJSONString(noteItem.noteStyle);
                noteItem.position = i;
                SystemClock.sleep(1L);
                DBManager.getInstance().insertNoteItem(noteItem);
            }
        }
        Logger.e("AddNoteActivity", "saveEnd");
    }

    @Override
    protected void onDestroy() {
        // Disposing ends the save subscription, so saves requested after this point do not run;
        // the keyboard tracker is closed as well.
        super.onDestroy();
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        keyboardHeightProvider.close();
    }

    public void showSoftBoard(final View view) {
        // A null view is ignored.
        if (view != null) {
            KeyBoardUtils.showInputMethod(view);
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        Logger.e("onKeyboardHeightChanged:" + height + "," + orientation);
        isKeyboardShowing = height > 0;
        if (height != 0) {
            //键盘展开
            flAction.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = flAction.getLayoutParams();
            layoutParams.height = height;
            flAction.setLayoutParams(layoutParams);
        } else {
            if (flAction.getVisibility() != View.VISIBLE) {
                flAction.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        keyboardHeightProvider.setKeyboardHeightObserver(this);
        clockComposityDisposable = new CompositeDisposable();
        Observable.interval(10 * 1000, 10 * 1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                clockComposityDisposable.add(d);
            }

            @Override
            public void onNext(Long aLong) {
                savePublishSubjec.onNext(false);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (clockComposityDisposable != null && !clockComposityDisposable.isDisposed()) {
            clockComposityDisposable.dispose();
            clockComposityDisposable = null;
        }
        keyboardHeightProvider.setKeyboardHeightObserver(null);
        if (flAction.getVisibility() == View.INVISIBLE) {
            flAction.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the screen for a new note; without the extra, initData sees noteId -1.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AddNoteActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the screen to edit the stored note with the given id.
     */
    public static void start(Context context, long noteId) {
        Intent intent = new Intent(context, AddNoteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(NOTE_ID, noteId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
