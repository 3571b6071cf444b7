/*
 * Screen for adding new cards to a group or editing one existing card, with each card built from
 * the item styles of a JSON card template. The intent extras pick the mode: a card id of -1 means
 * add, and any other id loads that card for editing. The list shows the template's text and image
 * items, and user input is written straight into those shared CardItemStyle objects. In quick mode
 * the user can instead type several cards as one delimited string, which is parsed into the same
 * flat item list. Saving runs on an IO thread, writes cards and card items to the database, posts
 * refresh events and closes the screen.
 */
package com.mibenia.duang.ui.mcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobUser;

import com.alibaba.fastjson.JSON;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.data.CardTemplate;
import com.mibenia.duang.db.MCard;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.MCardItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventCard;
import com.mibenia.duang.event.EventCardGroup;
import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.provider.CardImageStyleProvider;
import com.mibenia.duang.provider.CardTextStyleProvider;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.GlideEngine;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. start() writes them and initData() reads them back, so both must use the
     * same constants.
     */
    public static final String GROUP_ID = "groupId";
    public static final String CARD_ID = "cardId";
    public static final String TEMPLATE_JSON = "templateJson";

    /**
     * Set once in initData(): true when a card id other than -1 arrived. It decides the title, the
     * list contents and which save branch runs.
     */
    private boolean isEdit;

    private long groupId;

    private long cardId;

    /**
     * Loaded only in edit mode. Its item list is matched index by index against the template
     * styles and the list items.
     */
    private MCard mCard;

    /**
     * Template styles parsed from the intent JSON. Their count is the number of fields per card,
     * used both to split quick input and to step through the flat item list when saving.
     */
    private List<CardItemStyle> cardItemStyles;

    private EditText etContent;
    private TextView tvAction1;
    private TextView tvAction2;


    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    private RecyclerView rvCard;
    private LinearLayoutManager linearLayoutManager;
    private View rlQuickAd;
    private View llAdd;
    private MemoUserBean memoUserBean;
    /**
     * Item and position of the image row the user last tapped. They are set before the gallery
     * opens and read later by startCrop() and updateImage(), which run after the picker and crop
     * screens return.
     */
    private CardItemStyle cCardItemStyle;
    private int cPosition;
    private CompositeDisposable compositeDisposable;
    private View cardView;
    private View cvAdd;
    private int requestMode = 10001;


    /**
     * Pass -1 as cardId to add cards. Any other id opens that card for editing inside the given
     * group, using templateJson for its layout.
     */
    public static void start(Context context, long groupId, String templateJson, long cardId) {
        Intent intent = new Intent(context, AddCardActivity.class);
        intent.putExtra(GROUP_ID,groupId);
        intent.putExtra(CARD_ID,cardId);
        intent.putExtra(TEMPLATE_JSON, templateJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        compositeDisposable = new CompositeDisposable();
        memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
        rvCard = findViewById(R.id.rv_card);
        linearLayoutManager = new LinearLayoutManager(this);
        rvCard.setLayoutManager(linearLayoutManager);
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        CardTextStyleProvider cardTextStyleProvider = new CardTextStyleProvider(this, true, false);
        cardTextStyleProvider.setOnOperationListener(new CardTextStyleProvider.OnOperationListener() {
            @Override
            public void onEdit(int position) {

            }

            @Override
            public void onDelete(int position) {

            }

            // Writes typed text into the CardItemStyle held in items, so saveAddLeave() later
            // reads the current content without querying any views.
            @Override
            public void onTextChange(int position, String s, int count) {
                CardItemStyle cardItemStyle = (CardItemStyle) items.get(position);
                cardItemStyle.content = s;
                cardItemStyle.isFocurs = true;
            }
        });
        CardImageStyleProvider cardImageStyleProvider = new CardImageStyleProvider(this,false);
        cardImageStyleProvider.setOnOperationListener(new CardImageStyleProvider.OnOperationListener() {
            // Tapping an image row remembers that row, then asks for storage permission. When it
            // is granted the flow continues to the gallery, then the crop screen, then
            // updateImage().
            @Override
            public void onFocurs(int position) {
                cCardItemStyle = (CardItemStyle) items.get(position);
                cPosition = position;
                grandStoragePermission();
            }
            @Override
            public void onDelete(int position) {

            }
        });
        // One data class maps to two binders. The linker picks the binder from CardItemStyle.type:
        // 0 gives a text row, 1 gives an image row, and any other value falls back to a text row.
        multiTypeAdapter.register(CardItemStyle.class)
                .to(cardTextStyleProvider,cardImageStyleProvider)
        .withClassLinker(new ClassLinker<CardItemStyle>() {
            @NonNull
            @Override
            public Class<? extends ItemViewBinder<CardItemStyle,?>> index(int position, @NonNull CardItemStyle DataItem) {
                switch (DataItem.type) {
                    case 0:
                        return CardTextStyleProvider.class;
                    case 1:
                        return CardImageStyleProvider.class;
                    default:
                        return CardTextStyleProvider.class;
                }
            }
        });
        multiTypeAdapter.setItems(items);
        rvCard.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        rlQuickAd = findViewById(R.id.rl_quike_add);
        llAdd = findViewById(R.id.ll_add);
        // The add button switches to quick mode, where cards are entered as delimited text instead
        // of through the list rows.
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode();
            }
        });
        tvAction1 = findViewById(R.id.tv_action_1);
        tvAction2 = findViewById(R.id.tv_action_2);
        tvAction1.setOnClickListener(this);
        tvAction2.setOnClickListener(this);
        cvAdd = findViewById(R.id.cv_add);
        cardView = findViewById(R.id.cardView);
        etContent = findViewById(R.id.content);
        initData();
    }

    /**
     * Reads the extras and fills the list. A missing or empty template JSON shows a toast and
     * finishes the activity. The getCard() lookup runs on the main thread.
     */
    public void initData() {
        groupId = getIntent().getLongExtra(GROUP_ID,-1);
        cardId = getIntent().getLongExtra(CARD_ID,-1);
        if(cardId == -1) {
            isEdit = false;
        }else{
            isEdit = true;
            mCard = DBManager.getInstance().getCard(cardId);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (isEdit) {
                actionBar.setTitle("编辑");
            } else {
                actionBar.setTitle("添加");
            }
        }
        String templateJson = getIntent().getStringExtra(TEMPLATE_JSON);
        if (!TextUtils.isEmpty(templateJson)) {
            CardTemplate cardTemplate = JSON.parseObject(templateJson, CardTemplate.class);
            cardItemStyles = cardTemplate.cardItemStyleList;
            // Add mode shows the bare template styles and builds a sample hint in the quick-entry
            // format. Each field is followed by '#', text fields show their template content and
            // image fields show a fixed word, and the record ends with '@'. For a two-text
            // template holding "A" and "B", the sample part reads A#B#@.
            if (!isEdit) {
                items.addAll(cardItemStyles);
                StringBuilder hint = new StringBuilder();
                hint.append("教程：每条记录末尾添加@号，记录内容用#号隔开;支持同时加入多条(样例如下)\n");
                for (CardItemStyle cardItemStyle : cardItemStyles) {
                    if (cardItemStyle.type == 0) {
                        hint.append(cardItemStyle.content);
                    }
                    if (cardItemStyle.type == 1) {
                        hint.append("图片");
                    }
                    hint.append("#");
                }
                hint.append("@");
                etContent.setHint(hint.toString());
            } else {
                // Edit mode copies the stored item contents into the template styles by position.
                // That only works when both lists have the same length, so a mismatch aborts with
                // a toast and finishes.
                List<MCardItem> mCardItemList = mCard.mCardItemList;
                if (cardItemStyles.size() != mCardItemList.size()) {
                    ToastUtils.showToast(this,"出错");
                    finish();
                    return;
                }
                for (int i = 0; i < cardItemStyles.size(); i++) {
                    CardItemStyle cardItemStyle = cardItemStyles.get(i);
                    cardItemStyle.content = mCardItemList.get(i).content;
                }
                items.addAll(cardItemStyles);
                // Quick multi-card entry is hidden when editing, because only one existing card is
                // being changed.
                cvAdd.setVisibility(View.GONE);
            }
            multiTypeAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToast(this,"出错");
            finish();
        }
    }

    /**
     * Shows a blocking dialog, does all database work in subscribe() on an IO thread, and handles
     * the result on the main thread. onComplete posts EventCard and EventCardGroup so other
     * screens reload, then closes.
     */
    private void saveAddLeave() {
        showDialog("保存中...",false);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Edit branch: items and the card's item list are paired by index, which the size
                // check in initData() made possible. An image item whose path changed has its old
                // file deleted before the new path is stored.
                if (isEdit) {
                    for (int i = 0; i < items.size(); i++) {
                        CardItemStyle cardItemStyle = (CardItemStyle) items.get(i);
                        MCardItem mCardItem = mCard.getMCardItemList().get(i);
                        if (cardItemStyle.type == 1 && !cardItemStyle.content.equals(mCardItem.content)){
                            FileUtils.delete(mCardItem.content);
                        }
                        mCardItem.content = cardItemStyle.content;
                        DBManager.getInstance().updateCardItem(mCardItem);
                    }
                } else {
                    // Add branch: items hold addSize cards laid out flat, itemNum entries each.
                    // Index i == 0 starts a new MCard named after its first field, and the
                    // returned id becomes cardId for the rest of that card's items. For example,
                    // with itemNum 2 and addSize 3, cards begin at indices 0, 2 and 4.
                    int itemNum = cardItemStyles.size();
                    for (int j = 0; j < addSize; j++) {
                        for (int i = 0; i < itemNum; i++) {
                            CardItemStyle cardItemStyle = (CardItemStyle) items.get(j*itemNum+i);
                            if (i == 0) {
                                MCard mCard = new MCard();
                                mCard.groupId = groupId;
                                mCard.name = replaceBlank(cardItemStyle.content);
                                mCard.date = StringUtil.converToString(new Date());
                                mCard.difficulty = -1;
                                cardId = DBManager.getInstance().insertCard(mCard);
                            }
                            MCardItem mCardItem2 = new MCardItem();
                            mCardItem2.cardId = cardId;
                            mCardItem2.content = replaceBlank(cardItemStyle.content);
                            mCardItem2.type = cardItemStyle.type;
                            DBManager.getInstance().insertCardItem(mCardItem2);
                        }
                    }
                }
                // The group's card counter rises by the number of cards just inserted. Outside
                // quick mode addSize keeps its value of 1.
                if(!isEdit) {
                    MCardGroup cardGroup = DBManager.getInstance().getCardGroup(groupId);
                    cardGroup.totalCard += addSize;
                    DBManager.getInstance().updateCardGroup(cardGroup);
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
        .subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }

            // Any exception thrown during the database work ends up here. The dialog is closed but
            // the screen stays open, so the user can retry.
            @Override
            public void onError(Throwable e) {
                dismissDialog();
                ToastUtils.showToast(mActivity,"出错");
            }

            @Override
            public void onComplete() {
                EventBus.getDefault().post(new EventCard());
                EventBus.getDefault().post(new EventCardGroup());
                dismissDialog();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving quick mode takes priority over closing the screen, the same way
                // onBackPressed() handles it.
                if (isInQuickMode) {
                    changeMode();
                } else {
                    finish();
                }
                return true;
            case R.id.action_save:
                // Saving in quick mode only parses the text and returns to the list view. Nothing
                // is written until save is pressed again.
                if (isInQuickMode) {
                    List<CardItemStyle> newItems = new ArrayList<>();
                    if(!TextUtils.isEmpty(etContent.getText())) {
                        int newSize = 0;
                        // Input is split into cards on '@' and into fields on '#'. A segment is
                        // kept only if its field count equals the template's, and other segments
                        // are skipped quietly. Java's split drops trailing empty strings, so
                        // "a#b#@c#d@" with two fields gives two cards, sets addSize to 2 and
                        // builds four items.
                        String[] cards = etContent.getText().toString().split("@");
                        for (int i = 0; i < cards.length; i++) {
                            String[] cardItems = cards[i].split("#");
                            if (cardItems.length == cardItemStyles.size()) {
                                newSize++;
                                for (int j = 0; j < cardItemStyles.size(); j++) {
                                    // Each parsed field gets a fresh style that takes its type and
                                    // style from the template field at the same position. The
                                    // content has its whitespace removed.
                                    CardItemStyle cardItemStyle2 = new CardItemStyle();
                                    cardItemStyle2.content = replaceBlank(cardItems[j]);
                                    cardItemStyle2.type = cardItemStyles.get(j).type;
                                    cardItemStyle2.style = cardItemStyles.get(j).style;
                                    newItems.add(cardItemStyle2);
                                }
                            }
                        }
                        // The current items are replaced only when at least one segment was valid.
                        // Otherwise the list and addSize stay as they were, and the screen still
                        // leaves quick mode.
                        if (newSize > 0) {
                            addSize = newSize;
                            items.clear();
                            items.addAll(newItems);
                            multiTypeAdapter.notifyDataSetChanged();
                        }
                    }
                    changeMode();
                } else {
                    saveAddLeave();
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_card, menu);
        return true;
    }

    /**
     * Shows the app's permission dialog with the album permission list. The gallery opens either
     * right away, when no prompt is needed, or after the user grants the permissions. Closing the
     * dialog does nothing.
     */
    private void grandStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionsDialog permissionsDialog = new PermissionsDialog(this, PermissionsDialog.getAlbumRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {
                @Override
                public void onNoNeedShow() {
                    callGallery();
                }
                @Override
                public void onRequestPermission(List<PermissionInfo> permissionInfos) {
                    PermissionsManager.processChoosePermissions(AddCardActivity.this, permissionInfos, new SimplePermissionsResultCallBack() {
                        @Override
                        public void onGrantedSuccess() {
                            callGallery();
                        }
                    });
                }
                @Override
                public void onClickClose() {

                }
            });
            permissionsDialog.show();
        } else {
            callGallery();
        }
    }

    /**
     * Opens a single-image gallery picker. The chosen item's available path becomes a Uri: content
     * and http paths are parsed as they are, and any other path is treated as a local file. The
     * Uri is then sent to the crop screen.
     */
    private void callGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        String input = result.get(0).getAvailablePath();
                        Uri inputUri = null;
                        if (PictureMimeType.isContent(input) || PictureMimeType.isHasHttp(input)) {
                            inputUri = Uri.parse(input);
                        } else {
                            File file = new File(input);
                            inputUri = Uri.fromFile(file);
                        }
                        if (inputUri != null) {
                            startCrop(inputUri);
                        }else{
                            Toast.makeText(mActivity,"出错",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            updateImage(data);
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the crop library's error message when one is present, otherwise a generic message.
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
     * Decodes only the bounds of the cropped file, which reads its pixel width and height without
     * loading the bitmap. It then stores the path, the size and the image type on the row saved in
     * cPosition.
     */
    private void updateImage(Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //图片的实际宽高
        String s = new File(resultUri.getPath()).getAbsolutePath();
        BitmapFactory.decodeFile(new File(resultUri.getPath()).getAbsolutePath(), options);
        CardItemStyle cardItemStyle = (CardItemStyle) items.get(cPosition);
        cardItemStyle.type = 1;
        cardItemStyle.style.width = options.outWidth;
        cardItemStyle.style.height = options.outHeight;
        cardItemStyle.content = s;
        multiTypeAdapter.notifyDataSetChanged();
    }


    /**
     * The crop output is a timestamped PNG in the group's folder. The aspect ratio comes from the
     * tapped item's style width and height, and the result is capped at 640 by 640. This file path
     * is what later gets saved as the item's content.
     */
    private void startCrop(@NonNull Uri uri) {
        String name = "img_" + Calendar.getInstance().getTimeInMillis() + ".png";
        File imageFile = new File(FileUtils.getCardGroupPath(this,memoUserBean,groupId),name);
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(imageFile))
                .useSourceImageAspectRatio()
                .withAspectRatio(cCardItemStyle.style.width,cCardItemStyle.style.height)
                .withMaxResultSize(640, 640);
        UCrop.Options options = new UCrop.Options();
        //图像压缩格式
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        //压缩质量
        options.setCompressionQuality(100);
        //是否隐藏底部工具
        options.setHideBottomControls(false);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a save still in progress, so its callbacks never reach this finished
        // activity.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Toggled only by changeMode(). While true, the save, home and back actions all act on the
     * quick-entry text instead of the list.
     */
    private boolean isInQuickMode = false;
    /**
     * Matches a tab, carriage return or newline, or any run of whitespace, including an empty
     * match. replaceBlank() uses it to remove every whitespace character, so "a b\n" becomes "ab".
     */
    public Pattern pattern = Pattern.compile("\t|\r|\n|\\s*");
    /**
     * Number of cards the next save will insert. It starts at 1 for the single template-shaped
     * card and is recounted by quick-mode parsing.
     */
    private int addSize = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action_1:
                etContent.getText().insert(etContent.getSelectionStart(),"#");
                break;
            case R.id.tv_action_2:
                etContent.getText().insert(etContent.getSelectionStart(),"@");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isInQuickMode) {
            changeMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Swaps between the quick-entry panel and the card list with its add button, then flips the
     * flag. The flag describes the mode shown after the call.
     */
    private void changeMode() {
        if (isInQuickMode) {
            rlQuickAd.setVisibility(View.GONE);
            cvAdd.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        } else {
            rlQuickAd.setVisibility(View.VISIBLE);
            cvAdd.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        }
        isInQuickMode = !isInQuickMode;
    }

    /**
     * Returns an empty string for null input, so callers always get a non-null value for names and
     * item contents.
     */
    public String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Matcher m = pattern.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
