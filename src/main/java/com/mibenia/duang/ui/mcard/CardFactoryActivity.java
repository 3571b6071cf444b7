/*
 * Runs a card template editor in which a RecyclerView lists text items (type 0) and image items
 * (type 1). One item at a time is focused, and the bottom toolbar's styling actions apply to it.
 * cCardItemStyle, cPosition and each item's isFocurs flag are kept in step by the provider
 * callbacks and by the insert and delete paths. Images arrive through a permission dialog, the
 * picture selector and a UCrop screen whose result comes back in onActivityResult. Saving copies
 * the items into a CardTemplate, uploads image files to Bmob, captures the list as a JPG, uploads
 * that, and saves a CardTemplateBean that holds the template as JSON.
 */
package com.mibenia.duang.ui.mcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.alibaba.fastjson.JSON;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.CardTemplateBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.data.CardTemplate;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.provider.CardImageStyle2Provider;
import com.mibenia.duang.provider.CardTextStyleProvider;
import com.mibenia.duang.util.GlideEngine;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.NoteStyleUtils;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.viewcapture.CaptureManager;
import com.mibenia.duang.util.viewcapture.ViewCapture;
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
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class CardFactoryActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar actionBar;
    /**
     * Holds the subscription of the image-upload chain so that onDestroy can dispose it.
     */
    private CompositeDisposable compositeDisposable;


    private RecyclerView rvCard;
    private ImageView ivActionInsertText;
    private ImageView ivActionInsertImage;
    private ImageView ivActionBold;
    private ImageView ivActionItalic;
    private ImageView ivActionUnderline;
    private ImageView ivActionAlignLeft;
    private ImageView ivActionAlignRight;
    private ImageView ivActionAlignCenter;
    private ImageView ivActionBig;
    private ImageView ivActionSmall;

    private MultiTypeAdapter multiTypeAdapter;
    private Items items;
    /**
     * The focused item that the toolbar edits. It is always paired with cPosition, its index in
     * items, and the two must be updated together.
     */
    private CardItemStyle cCardItemStyle;
    private int cPosition;
    private CardTextStyleProvider cardTextStyleProvider;
    private CardImageStyle2Provider cardImageStyleProvider;


    private LinearLayoutManager linearLayoutManager;
    private int requestMode = 10001;

    /**
     * Launches the editor with a plain explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CardFactoryActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_factory);

        compositeDisposable = new CompositeDisposable();


        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("制作模板");
        }



        // The list is a single vertical column, and its order is the order the template is saved
        // in.
        rvCard = findViewById(R.id.rv_card);
        linearLayoutManager = new LinearLayoutManager(this);
        rvCard.setLayoutManager(linearLayoutManager);

        // items is the list handed to the adapter by setItems, so every change to it below must be
        // followed by a notify call before the RecyclerView reflects it.
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();

        cardTextStyleProvider = new CardTextStyleProvider(this, true, true);
        cardTextStyleProvider.setOnOperationListener(new CardTextStyleProvider.OnOperationListener() {
            @Override
            public void onEdit(int position) {
                // Tapping the already focused text item does nothing, so its flag and the toolbar
                // highlight are left as they are.
                if (cPosition == position) return;
                // The previous item's flag is cleared before the new one is set, so only one item
                // is marked focused; the toolbar is then repainted from the new item's style.
                cCardItemStyle.isFocurs = false;
                cCardItemStyle = (CardItemStyle) items.get(position);
                cCardItemStyle.isFocurs = true;
                cPosition = position;
                updateView(cCardItemStyle.style);
                Logger.e("position:", "ep" + cPosition);
            }

            @Override
            public void onDelete(int position) {
                deleteItem(position);
            }

            @Override
            public void onTextChange(int position, String c, int start) {
                // Writes the typed text back into the model at once, because saving reads content
                // from these objects and not from the views.
                CardItemStyle s = (CardItemStyle) items.get(position);
                s.content = c;
                s.isFocurs = true;
            }
        });
        cardImageStyleProvider = new CardImageStyle2Provider(this, true);
        cardImageStyleProvider.setOnOperationListener(new CardImageStyle2Provider.OnOperationListener() {
            @Override
            public void onFocurs(int position) {
                // The new item is flagged before the old one is cleared, and the flag is set again
                // after the swap. This keeps focus on the item when the tapped image is already
                // the focused one.
                CardItemStyle s = (CardItemStyle) items.get(position);
                s.isFocurs = true;
                cCardItemStyle.isFocurs = false;
                cCardItemStyle = s;
                cCardItemStyle.isFocurs = true;
                cPosition = position;
                Logger.e("position:", "ip" + cPosition);
            }

            @Override
            public void onDelete(int position) {
                deleteItem(position);
            }
        });
        // One model class is bound to two binders, and the linker picks one per item from its type
        // field.
        multiTypeAdapter.register(CardItemStyle.class)
                .to(cardTextStyleProvider, cardImageStyleProvider)
                .withClassLinker(new ClassLinker<CardItemStyle>() {
                    @NonNull
                    @Override
                    public Class<? extends ItemViewBinder<CardItemStyle, ?>> index(int position, @NonNull CardItemStyle cardItemStyle) {
                        switch (cardItemStyle.type) {
                            case 0:
                                return CardTextStyleProvider.class;
                            case 1:
                                return CardImageStyle2Provider.class;
                            // Any type other than 0 or 1 falls back to the text binder.
                            default:
                                return CardTextStyleProvider.class;
                        }
                    }
                });
        multiTypeAdapter.setItems(items);

        rvCard.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();


        ivActionInsertText = findViewById(R.id.iv_action_insert_text);
        ivActionInsertImage = findViewById(R.id.iv_action_insert_image);
        ivActionBold = findViewById(R.id.iv_action_bold);
        ivActionItalic = findViewById(R.id.iv_action_italic);
        ivActionUnderline = findViewById(R.id.iv_action_underline);
        ivActionAlignLeft = findViewById(R.id.iv_action_justify_left);
        ivActionAlignRight = findViewById(R.id.iv_action_justify_right);
        ivActionAlignCenter = findViewById(R.id.iv_action_justify_center);
        ivActionBig = findViewById(R.id.iv_action_big);
        ivActionSmall = findViewById(R.id.iv_action_small);

        ivActionInsertText.setOnClickListener(this);
        ivActionInsertImage.setOnClickListener(this);
        ivActionBold.setOnClickListener(this);
        ivActionItalic.setOnClickListener(this);
        ivActionUnderline.setOnClickListener(this);
        ivActionAlignLeft.setOnClickListener(this);
        ivActionAlignRight.setOnClickListener(this);
        ivActionAlignCenter.setOnClickListener(this);
        ivActionBig.setOnClickListener(this);
        ivActionSmall.setOnClickListener(this);

        // Seeds the list with one focused text item at index 0, so cCardItemStyle is non-null
        // before any toolbar click.
        initData();

    }

    /**
     * Removes the item and gives focus to the item that slides into its slot, or else to the new
     * last item. cPosition follows the focused item and is -1 when the list becomes empty.
     */
    private void deleteItem(int position) {
        Logger.e("position:", "p" + cPosition);
        if (items.size() > position) {
            items.remove(position);
            // If an item slid into the freed slot, it takes focus. For example, deleting index 1
            // of [A, B, C] focuses C at index 1.
            if (items.size() > position) {
                cCardItemStyle = (CardItemStyle) items.get(position);
                cCardItemStyle.isFocurs = true;
                cPosition = position;
            } else {
                // The deleted item was last, so focus moves back one. Deleting index 2 of [A, B,
                // C] leaves cPosition 1 on B, and deleting the only item leaves cPosition at -1.
                cPosition = items.size() - 1;
                if (cPosition >= 0) {
                    cCardItemStyle = (CardItemStyle) items.get(cPosition);
                    cCardItemStyle.isFocurs = true;
                }
            }
            multiTypeAdapter.notifyDataSetChanged();
            // Scrolls only when an item still occupies the deleted slot.
            if (items.size() > position) {
                rvCard.scrollToPosition(position);
            }
        }
    }

    /**
     * Builds the same default text item as addText, but appends it rather than inserting after a
     * focused item.
     */
    private void initData() {
        CardItemStyle t = new CardItemStyle();
        t.type = 0;
        t.content = "文本";
        t.isFocurs = true;
        items.add(t);
        cCardItemStyle = t;
        cPosition = 0;
        multiTypeAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        // Every branch, including an id that matches nothing, falls through to the toolbar repaint
        // and the item refresh after the chain.
        int id = view.getId();
        if (id == R.id.iv_action_insert_text) {
            addText();
        } else if (id == R.id.iv_action_insert_image) {
            // Inserting an image starts an asynchronous flow, and the item is added later in
            // addImage.
            grandStoragePermission();
        } else if (id == R.id.iv_action_bold) {
            // Each style action edits the focused item's style object in place through
            // NoteStyleUtils.
            NoteStyleUtils.changeBold(cCardItemStyle.style);
        } else if (id == R.id.iv_action_italic) {
            NoteStyleUtils.changeItalic(cCardItemStyle.style);
        } else if (id == R.id.iv_action_underline) {
            NoteStyleUtils.changeUnderline(cCardItemStyle.style);
        } else if (id == R.id.iv_action_justify_left) {
            // The alignment codes passed here are 0 left, 2 right and 1 center, the same codes
            // that updateView's switch reads back.
            NoteStyleUtils.changeAlign(cCardItemStyle.style, 0);
        } else if (id == R.id.iv_action_justify_right) {
            NoteStyleUtils.changeAlign(cCardItemStyle.style, 2);
        } else if (id == R.id.iv_action_justify_center) {
            NoteStyleUtils.changeAlign(cCardItemStyle.style, 1);
        } else if (id == R.id.iv_action_big) {
            // Text size is stepped up by 1 or down by 1.
            NoteStyleUtils.changeTextSize(cCardItemStyle.style, 1);
        } else if (id == R.id.iv_action_small) {
            NoteStyleUtils.changeTextSize(cCardItemStyle.style, -1);
        }
        // Repaints the toolbar icons from the changed style and rebinds only the focused row.
        updateView(cCardItemStyle.style);
        multiTypeAdapter.notifyItemChanged(cPosition);
    }

    /**
     * Inserts a default text item directly after the focused one and moves focus to it.
     */
    private void addText() {
        CardItemStyle t = new CardItemStyle();
        t.type = 0;
        t.content = "文本";
        t.isFocurs = true;
        // With cPosition 0 in a one-item list, the new item lands at index 1. When the list is
        // empty and cPosition is -1, it lands at index 0.
        items.add(cPosition + 1, t);
        multiTypeAdapter.notifyDataSetChanged();
        rvCard.scrollToPosition(cPosition + 1);
        // The old item is unflagged only after insertion; its reference is still valid even though
        // indices past cPosition have shifted.
        cCardItemStyle.isFocurs = false;
        cCardItemStyle = t;
        cCardItemStyle.isFocurs = true;
        cPosition = cPosition + 1;

    }

    /**
     * Below Android M no runtime permission is asked for, and the gallery opens at once.
     */
    private void grandStoragePermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callGallery();
            return;
        }
        // On M and above, the dialog either asks for the album permissions, after which the
        // gallery opens once they are granted, or reports through onNoNeedShow that it can open
        // the gallery directly.
        final PermissionsDialog permissionsDialog = new PermissionsDialog(this, PermissionsDialog.getAlbumRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {
            @Override
            public void onRequestPermission(List<PermissionInfo> permissionInfos) {
                PermissionsManager.processChoosePermissions(CardFactoryActivity.this, permissionInfos,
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

            // Closing the dialog leaves the editor unchanged and opens nothing.
            @Override
            public void onClickClose() {

            }
        });

        permissionsDialog.show();
    }

    /**
     * Opens the picture selector for images only, in selection mode 1, and reads only the first
     * result.
     */
    private void callGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                               @Override
                               public void onResult(ArrayList<LocalMedia> result) {
                                   // content and http(s) paths are parsed as URIs as they are. Any
                                   // other path is treated as a local file and wrapped in a file
                                   // URI.
                                   String path = result.get(0).getAvailablePath();
                                   // 裁剪只支持截取一个图片
                                   Uri photoUri = null;
                                   if (PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)) {
                                       photoUri = Uri.parse(path);
                                   } else {
                                       photoUri = Uri.fromFile(new File(path));
                                   }

                                   if (photoUri != null) {
                                       // 启动裁切
                                       startCrop(photoUri);

                                   } else {
                                       Toast.makeText(mActivity, "出错", Toast.LENGTH_SHORT).show();
                                   }
                               }

                               @Override
                               public void onCancel() {
                               }
                           }

                );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful crop adds the image. The error check is separate because UCrop reports
        // failure through its own result code.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            addImage(intent);
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(intent);
        }
        // The superclass is called for every result, including the crop results handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Shows the crop error in a toast.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inserts the cropped image after the focused item.
     */
    private void addImage(Intent result) {
        // Only the bounds are decoded, so outWidth and outHeight are filled in without allocating
        // a bitmap. These sizes become the item's style width and height.
        final Uri resultUri = UCrop.getOutput(result);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
        File file = new File(resultUri.getPath());
        String s = file.getAbsolutePath();
        BitmapFactory.decodeFile(new File(resultUri.getPath()).getAbsolutePath(), options);

        // The local path of the cropped file is stored as content. Saving later uploads this file
        // and swaps the path for the uploaded URL in the template copy.
        cCardItemStyle.isFocurs = false;
        CardItemStyle t = new CardItemStyle();
        t.type = 1;
        t.style.width = options.outWidth;
        t.style.height = options.outHeight;
        t.content = s;
        // Inserted at cPosition + 1, as addText does, and then focused.
        items.add(cPosition + 1, t);
        cCardItemStyle = t;
        cCardItemStyle.isFocurs = true;
        cPosition = cPosition + 1;
        updateView(cCardItemStyle.style);
        multiTypeAdapter.notifyDataSetChanged();
        rvCard.scrollToPosition(cPosition);
    }

    /**
     * start crop activity
     */
    private void startCrop(@NonNull Uri source) {
        // The output file is named img_ followed by the current time in milliseconds with a .png
        // suffix, in the app's img directory, so each crop writes a new file.
        String fileName = "img_" + Calendar.getInstance().getTimeInMillis() + ".png";
        UCrop uCrop = UCrop.of(source, Uri.fromFile(new File(StorageUtils.getDirPath(this, "img"), fileName)))
                .useSourceImageAspectRatio();

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(90);
        options.setHideBottomControls(false);
        // Free-style crop lets the user reshape the frame, and the result is limited to 480 by 480
        // pixels.
        options.setFreeStyleCropEnabled(true);
        uCrop.withOptions(options);
        uCrop.withMaxResultSize(480, 480);

        // The crop result returns to this activity through onActivityResult with
        // UCrop.REQUEST_CROP.
        uCrop.start(this);
    }


    /**
     * Highlights the toolbar icons that match a style: bold, italic and underline are on when
     * their field is 1. A null style leaves the icons as they were.
     */
    private void updateView(NoteStyle style) {
        if (null == style) return;
        if (style.italic == 1) {
            setInUse(ivActionItalic);
        } else {
            setNotInUse(ivActionItalic);
        }

        if (style.bold == 1) {
            setInUse(ivActionBold);
        } else {
            setNotInUse(ivActionBold);
        }

        if (style.underline == 1) {
            setInUse(ivActionUnderline);
        } else {
            setNotInUse(ivActionUnderline);
        }

        // All three alignment icons are cleared first, so at most one is highlighted. A
        // textGravity outside 0 to 2 leaves none highlighted.
        setNotInUse(ivActionAlignLeft);
        setNotInUse(ivActionAlignRight);
        setNotInUse(ivActionAlignCenter);

        switch (style.textGravity) {
            case 0: {
                setInUse(ivActionAlignLeft);
                break;
            }
            case 2: {
                setInUse(ivActionAlignRight);
                break;
            }

            case 1: {
                setInUse(ivActionAlignCenter);
                break;
            }
            default:
                break;
        }

    }

    /**
     * The active tint is the value returned by getColorPrimary, and the inactive tint is
     * R.color.tintColor.
     */
    private void setInUse(ImageView icon) {
        icon.setColorFilter(getColorPrimary());
    }

    private void setNotInUse(ImageView icon) {
        icon.setColorFilter(ContextCompat.getColor(this, R.color.tintColor));
    }

    /**
     * Starts saving. With an empty list nothing happens and no dialog is shown.
     */
    private void saveAddLeave() {
        if (items.size() > 0) {
            showDialog("模板保存中...", false);
            cardTemplate = new CardTemplate();
            List<CardItemStyle> list = new ArrayList<>();
            // The adapter items are first gathered into a typed list, and then each is cloned into
            // the template. The upload step rewrites content on the template's items, not directly
            // on the list being edited.
            for (int i = 0; i < items.size(); i++) {
                list.add((CardItemStyle) items.get(i));
            }
            cardTemplate.cardItemStyleList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // An item whose clone throws is logged and left out of the template.
                try {
                    cardTemplate.cardItemStyleList.add((CardItemStyle) list.get(i).clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            // The steps run in this order: the image uploads, then on completion capture, and
            // capture's final save closes the activity.
            uploadOneByOne();

        }
    }

    /**
     * Renders the list without delete controls, saves it as a JPG, uploads the image, and then
     * saves the template record.
     */
    private void capture(){
        // The delete controls are hidden so they do not appear in the captured image. Both
        // upload-failure paths turn them back on through restoreDeleteControls.
        cardImageStyleProvider.setShowDelete(false);
        cardTextStyleProvider.setShowDelete(false);
        multiTypeAdapter.notifyDataSetChanged();
        // The half-second delay gives the RecyclerView time to rebind without the delete controls
        // before ViewCapture draws it.
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCapture.with(rvCard)
                        .asJPG()
                        .setOnSaveResultListener(new CaptureManager.OnSaveResultListener() {
                            @Override
                            public void onSaveResult(boolean isSuccess, String filePath, Uri imageUri) {
                                if (isSuccess) {
                                    // The captured JPG is sent with uploadblock. Its URL is needed
                                    // both in the template object and in the bean.
                                    final BmobFile bmobFile = new BmobFile(new File(filePath));
                                    bmobFile.uploadblock(new UploadFileListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null) {
                                                // This is set on cardTemplate before it is turned
                                                // into JSON below, so the stored templateJson also
                                                // carries the design image URL.
                                                cardTemplate.designImageUrl=bmobFile.getFileUrl();
                                                CardTemplateBean cardTemplateBean = new CardTemplateBean();
                                                // The record is tied to the Bmob user who is signed
                                                // in at save time.
                                                MemoUserBean author = BmobUser.getCurrentUser(MemoUserBean.class);
                                                cardTemplateBean.author = author;
                                                // The design's width and height are read from the
                                                // captured file's bounds, without decoding the
                                                // pixels.
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
                                                BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);

                                                cardTemplateBean.width = options.outWidth;
                                                cardTemplateBean.height = options.outHeight;
                                                cardTemplateBean.designImageUrl = bmobFile.getFileUrl();
                                                // The JSON holds the item list with uploaded image
                                                // URLs in place of local paths, because
                                                // uploadOneByOne rewrote them.
                                                cardTemplateBean.templateJson = JSON.toJSONString(cardTemplate);
                                                cardTemplateBean.save(new SaveListener<String>() {
                                                    @Override
                                                    public void done(String s, BmobException e) {
                                                        if (e == null) {
                                                            ToastUtils.showToast(CardFactoryActivity.this, "成功");
                                                        } else {
                                                            ToastUtils.showToast(CardFactoryActivity.this, "失败");
                                                        }
                                                        dismissDialog();
                                                        // Finishes the activity whether the save succeeded
                                                        // or failed; the upload-error branches below restore the
                                                        // delete controls, dismiss the dialog and leave the editor open.
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                ToastUtils.showToast(CardFactoryActivity.this, "出错:" + e.getMessage());
                                                restoreDeleteControls();
                                                dismissDialog();
                                            }
                                        }
                                    });
                                } else {
                                    ToastUtils.showToast(CardFactoryActivity.this, "出错");
                                    restoreDeleteControls();
                                    dismissDialog();
                                }
                            }
                        })
                        .save();
            }
        }, 500);
    }

    /**
     * Undoes the hiding done at the start of capture and rebinds the list so the delete controls
     * show again.
     */
    private void restoreDeleteControls() {
        cardImageStyleProvider.setShowDelete(true);
        cardTextStyleProvider.setShowDelete(true);
        multiTypeAdapter.notifyDataSetChanged();
    }


    /**
     * Built in saveAddLeave and read by the upload chain and by capture, so it only holds data
     * while a save is in progress.
     */
    private CardTemplate cardTemplate;
    public void uploadOneByOne() {
        // Only image items (type 1) are uploaded. If there are none, the stream completes at once
        // and capture runs immediately.
        Observable.fromIterable(cardTemplate.cardItemStyleList)
                .filter(new Predicate<CardItemStyle>() {
                    @Override
                    public boolean test(CardItemStyle cardItemStyle) throws Exception {
                        return cardItemStyle.type == 1;
                    }
                })
                .flatMap(new Function<CardItemStyle, ObservableSource<BmobFile>>() {
                    @Override
                    public ObservableSource<BmobFile> apply(CardItemStyle cardItemStyle) throws Exception {
                        // Each image item becomes a one-shot Observable that wraps a single
                        // asynchronous Bmob upload. flatMap does not wait for one upload to finish
                        // before subscribing to the next, so uploads may overlap and finish in any
                        // order.
                        return Observable.create(new ObservableOnSubscribe<BmobFile>() {
                            @Override
                            public void subscribe(ObservableEmitter<BmobFile> emitter) throws Exception {
                                final BmobFile bmobFile = new BmobFile(new File(cardItemStyle.content));
                                bmobFile.upload(new UploadFileListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        // A failed upload ends the chain through onError, so
                                        // capture() is only reached when every upload succeeded.
                                        if (e != null) {
                                            if (!emitter.isDisposed()) {
                                                emitter.onError(e);
                                            }
                                            return;
                                        }
                                        // On success, the local path in the template item is
                                        // replaced by the uploaded file's URL before the inner
                                        // stream emits and completes.
                                        cardItemStyle.content = bmobFile.getFileUrl();
                                        emitter.onNext(bmobFile);
                                        emitter.onComplete();
                                    }
                                });
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()) //指定任务在子线程执行
                .subscribe(new Observer<BmobFile>() {
                    // The subscribe call starts the chain on the io scheduler, and observeOn
                    // delivers these callbacks on the main thread.
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BmobFile bmobFile) {
                        Logger.e("CardFactory", "" + bmobFile.getFileUrl());
                    }

                    // Any upload failure ends the whole chain here. The dialog is dismissed and
                    // the editor stays open with its items unchanged.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.showToast(CardFactoryActivity.this, "出错");
                        dismissDialog();
                    }

                    @Override
                    public void onComplete() {
                        Logger.e("CardFactory", "onComplete");
                        // Reached only after every image upload has emitted and completed.
                        capture();


                    }
                });

    }


    /**
     * Home leaves without saving, the save action starts the save flow, and any other item is
     * reported as unhandled by returning false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        } else if (i == R.id.action_save) {
            saveAddLeave();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops upload results from reaching the observer after the activity is gone.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Inflates the menu that provides the save action handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card_factory, menu);
        return true;
    }

}
