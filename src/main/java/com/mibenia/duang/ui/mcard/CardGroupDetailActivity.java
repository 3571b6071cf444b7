/*
 * Shows one card group chosen by id: a horizontal, scaled list of its cards, bars sized by how
 * many cards sit at each difficulty, today's new and review counts, and menu actions to rename,
 * delete, share or open settings. initData reads the group on the io scheduler and, on the main
 * thread, refills mCardList, which the adapter also holds, then redraws the counters. An EventCard
 * on the default bus reloads the group through initData, and so does finishing a card delete.
 * Renaming, deleting the group and deleting a card post EventCardGroup. Every Rx subscription goes
 * into compositeDisposable, which onDestroy disposes after unregistering from the bus.
 */
package com.mibenia.duang.ui.mcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.ProgressCallback;
import cn.bmob.v3.listener.SaveListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.MCardResourcesBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.db.MCard;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.MCardItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventCard;
import com.mibenia.duang.event.EventCardGroup;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.ScreenUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.VipUtils;
import com.mibenia.duang.view.RotateLoading;
import com.mibenia.duang.view.cardgallery.CardScaleHelper;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CardGroupDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the group id, written by start and read in onCreate.
     */
    public static final String GROUP_ID = "groupId";
    private RecyclerView mRecyclerView;
    /**
     * The same list instance is handed to the adapter, so reloads clear and refill it rather than
     * replace it.
     */
    private List<MCard> mCardList = new ArrayList<>();
    private MCardAdapter mCardAdapter;

    private CardScaleHelper mCardScaleHelper = null;
    /**
     * First read with getNormalCardGroup in onCreate, then replaced by the getCardGroup result
     * each time initData delivers.
     */
    private MCardGroup mCardGroup;

    private View llAdd;
    private long groupId;
    private TextView tvEmpty;

    private TextView tvNoMemo;
    private TextView tvEasy;
    private TextView tvNormal;
    private TextView tvHard;

    private View viewNoMemo;
    private View viewEasy;
    private View viewNormal;
    private View viewHard;

    private TextView tvNewCard;
    private TextView tvReview;

    private TextView tvMemory;

    private RotateLoading rotateLoading;


    private CompositeDisposable compositeDisposable;
    /**
     * Bmob user read once in onCreate; it may be null, and it gates sharing and is passed when
     * building the group's file paths.
     */
    private MemoUserBean memoUserBean;


    /**
     * Puts the id in a Bundle under GROUP_ID; onCreate reads it back with -1 as the default.
     */
    public static void start(Context pContext, long groupId) {
        Intent intent = new Intent(pContext, CardGroupDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(GROUP_ID, groupId);
        intent.putExtras(bundle);
        pContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_group_detail);
        compositeDisposable = new CompositeDisposable();
        memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
        setTitle("详情");
        EventBus.getDefault().register(this);
        llAdd = findViewById(R.id.ll_add);
        ActionBar pActionBar = getSupportActionBar();
        if (pActionBar != null) {
            pActionBar.setDisplayHomeAsUpEnabled(true);
            pActionBar.setTitle("详情");
        }
        tvEmpty = findViewById(R.id.tv_empty_tip);
        // A missing extra yields -1, and setup then stops before the list, loader and stats views
        // are found.
        groupId = getIntent().getLongExtra(GROUP_ID, -1);
        if (groupId == -1) {
            return;
        }

        rotateLoading = (RotateLoading) findViewById(R.id.view_loading);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mCardGroup = DBManager.getInstance().getNormalCardGroup(groupId);
        // The first, synchronous read only supplies the title and templateJson; cards and counts
        // come later from initData.
        pActionBar.setTitle(mCardGroup.name);
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 in the card-id slot, where onEdit below passes the id of the tapped
                // card.
                AddCardActivity.start(mActivity, groupId, mCardGroup.templateJson, -1);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter renders cards with the group's templateJson and calls back with a position,
        // which indexes mCardList directly.
        mCardAdapter = new MCardAdapter(mActivity, mCardList, mCardGroup.templateJson, new MCardAdapter.OnOperationListener() {
            @Override
            public void onEdit(int position) {
                AddCardActivity.start(mActivity, mCardGroup.getId(), mCardGroup.templateJson, mCardList.get(position).getId());
            }

            @Override
            public void onDelete(int position) {
                deleteCard(mCardList.get(position));
            }
        });
        mRecyclerView.setAdapter(mCardAdapter);

        mCardScaleHelper = new CardScaleHelper();
        mCardScaleHelper.attachToRecyclerView(mRecyclerView);

        tvNoMemo = findViewById(R.id.tv_no_memo);
        tvEasy = findViewById(R.id.tv_easy);
        tvNormal = findViewById(R.id.tv_normal);
        tvHard = findViewById(R.id.tv_hard);

        viewNoMemo = findViewById(R.id.view_no_memo);
        viewNormal = findViewById(R.id.view_normal);
        viewHard = findViewById(R.id.view_hard);
        viewEasy = findViewById(R.id.view_easy);

        tvReview = findViewById(R.id.tv_review);
        tvNewCard = findViewById(R.id.tv_new_card);


        tvMemory = findViewById(R.id.tv_memory);
        tvMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no new cards and no reviews are due, the user is asked about extra practice
                // instead; the flag passed to MemoryActivity is true only from that dialog.
                if (mCardGroup.dailyCardsNum + mCardGroup.reviewCardsNum == 0) {
                    startStrengthen();
                } else {
                    MemoryActivity.start(mActivity, groupId, false);
                }
            }
        });
        initData();
    }

    /**
     * Shows the spinner, loads the group off the main thread, then fills the list and stats; every
     * path through the observer hides the spinner again.
     */
    private void initData() {
        loading();
        Observable.create(new ObservableOnSubscribe<MCardGroup>() {
            @Override
            public void subscribe(ObservableEmitter<MCardGroup> emitter) throws Exception {
                // Runs on the io scheduler, so the database read never blocks the UI thread.
                emitter.onNext(DBManager.getInstance().getCardGroup(groupId));
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MCardGroup>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(MCardGroup mCardGroup) {
                CardGroupDetailActivity.this.mCardGroup = mCardGroup;
                // Clear and addAll keep the adapter's list reference valid before
                // notifyDataSetChanged.
                mCardList.clear();
                mCardList.addAll(CardGroupDetailActivity.this.mCardGroup.getMCardList());
                mCardAdapter.notifyDataSetChanged();
                // An empty group swaps the list for the empty tip; a non-empty one swaps back, so
                // both states stay correct across reloads.
                if (mCardList.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                tvNoMemo.setText(String.valueOf(mCardGroup.diffNoneCardsNum));
                tvEasy.setText(String.valueOf(mCardGroup.diffEasyCardsNum));
                tvNormal.setText(String.valueOf(mCardGroup.diffNormalCardsNum));
                tvHard.setText(String.valueOf(mCardGroup.diffHardCardsNum));
                int cardNum = mCardGroup.getMCardList().size();
                // maxNum becomes the largest of the four difficulty counts; starting at 0 keeps it
                // non-negative, e.g. counts 3, 7, 2, 0 give 7.
                int maxNum = 0;
                if (mCardGroup.diffNoneCardsNum > 0) {
                    maxNum = mCardGroup.diffNoneCardsNum;
                }
                if (mCardGroup.diffEasyCardsNum > maxNum) {
                    maxNum = mCardGroup.diffEasyCardsNum;
                }
                if (mCardGroup.diffNormalCardsNum > maxNum) {
                    maxNum = mCardGroup.diffNormalCardsNum;
                }
                if (mCardGroup.diffHardCardsNum > maxNum) {
                    maxNum = mCardGroup.diffHardCardsNum;
                }

                // Bar widths change only when the group has cards, so an empty group keeps
                // whatever widths were set before.
                if (cardNum > 0) {
                    updateViewWidth(viewNoMemo, maxNum, mCardGroup.diffNoneCardsNum);
                    updateViewWidth(viewEasy, maxNum, mCardGroup.diffEasyCardsNum);
                    updateViewWidth(viewNormal, maxNum, mCardGroup.diffNormalCardsNum);
                    updateViewWidth(viewHard, maxNum, mCardGroup.diffHardCardsNum);
                }

                tvNewCard.setText("新卡片: " + String.valueOf(mCardGroup.dailyCardsNum));
                tvReview.setText("需复习: " + String.valueOf(mCardGroup.reviewCardsNum));
                loadSuccess();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the spinner is hidden just as on success, and a toast reports the
                // error.
                loadSuccess();
                ToastUtils.showToast(mActivity, "出错");
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void loading() {
        rotateLoading.setVisibility(View.VISIBLE);
        rotateLoading.start();
    }

    private void loadSuccess() {
        rotateLoading.setVisibility(View.GONE);
        rotateLoading.stop();
    }

    /**
     * 动态更新 view 的长度
     *
     * @param pView  要处理的 view
     * @param max    最大片段长
     * @param curNum 当前片段长
     */
    private void updateViewWidth(View pView, int max, int curNum) {
        // The longest bar is two fifths of the screen width; for example a 1080 px screen gives
        // 432 px.
        int totalWidth = ScreenUtils.getScreenWidth(mActivity) * 2 / 5;
        int minSize = DensityUtils.dp2px(mActivity, 3);
        ViewGroup.LayoutParams layoutParams = pView.getLayoutParams();
        if (curNum == 0) {
            // A count of zero draws a 3 dp stub and skips the division, so max being 0 (all counts
            // zero) never divides by zero.
            layoutParams.width = DensityUtils.dp2px(mActivity, 3);
        } else {
            // Multiplying before dividing keeps integer precision: 432 * 5 / 20 = 108, whereas 5 /
            // 20 alone would give 0.
            layoutParams.width = totalWidth * curNum / max;
            // Tiny non-zero shares are raised to 4 dp so they stay longer than the 3 dp zero stub;
            // at density 3, 432 * 1 / 100 = 4 px is under 9 px and becomes 12 px.
            if (layoutParams.width <= minSize) {
                layoutParams.width = DensityUtils.dp2px(mActivity, 4);
            }
        }
        // Setting the params again makes the view request a new layout with the changed width.
        pView.setLayoutParams(layoutParams);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        int itemId = pItem.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_share) {
            // Sharing is offered only to a logged-in user whose VIP type is set and is neither 0
            // nor 6; everyone else sees the VIP limit dialog.
            if (memoUserBean == null || memoUserBean.getVipType() == null || memoUserBean.getVipType() == 0 || memoUserBean.getVipType() == 6) {
                VipUtils.showSupperVipLimitDialog(pm, mActivity);
            } else {
                shareCardGroup();
            }
        } else if (itemId == R.id.action_edit) {
            edit();
        } else if (itemId == R.id.action_delete) {
            delete();
        } else if (itemId == R.id.action_setting) {
            MemorySettingActivity.start(mActivity, groupId);
        }
        // Only the home item reports true; the other items are still handled here but return
        // false.
        return false;
    }

    private void edit() {
        // The dialog starts filled with the current name.
        new MaterialDialog.Builder(mActivity).title("编辑").inputType(InputType.TYPE_CLASS_TEXT).input("请输入名称", mCardGroup.name, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog pDialog, CharSequence pInput) {
                // Empty input leaves the name unchanged.
                if (!TextUtils.isEmpty(pInput.toString())) {
                    // Updating the in-memory group as well keeps the title, and any later share,
                    // on the new name.
                    mCardGroup.name = pInput.toString();
                    // The stored group is renamed, so settings saved since this screen loaded stay.
                    MCardGroup stored = DBManager.getInstance().getNormalCardGroup(groupId);
                    stored.name = mCardGroup.name;
                    DBManager.getInstance().updateCardGroup(stored);
                    setTitle(mCardGroup.name);
                    // Tells other screens listening for EventCardGroup that the group list
                    // changed.
                    EventBus.getDefault().post(new EventCardGroup());
                }
            }
        }).show();
    }

    /**
     * Titles go to the support action bar; the up arrow is set again each time so a retitle keeps
     * it.
     */
    public void setTitle(CharSequence pTitle) {
        ActionBar pActionBar = getSupportActionBar();
        if (pActionBar != null) {
            pActionBar.setDisplayHomeAsUpEnabled(true);
            pActionBar.setTitle(pTitle);
        }
    }

    private void startStrengthen() {
        // Confirming opens MemoryActivity with the extra-practice flag set to true.
        new MaterialDialog.Builder(mActivity).title("提示").content("今日任务已经完成，你可以进行加练，是否进入？").positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                MemoryActivity.start(mActivity, groupId, true);
            }
        }).show();
    }

    private void delete() {
        // Only the positive button starts the delete; cancelling leaves everything as it was.
        new MaterialDialog.Builder(mActivity).title("删除").content("确定要删除该记忆吗？").positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                startDelete();
            }
        }).show();
    }

    private void startDelete() {
        // Shown without being cancellable, so the user waits until the delete ends.
        showDialog("删除中...", false);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Removes the group from the database and then its folder on disk, both on the io
                // scheduler.
                DBManager.getInstance().delteCardGroup(mCardGroup);
                FileUtils.delete(FileUtils.getCardGroupPath(mActivity, memoUserBean, groupId));
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn((Schedulers.io())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }

            // On error the screen stays open with a toast; only onComplete posts the event and
            // finishes.
            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(mActivity, "出错");
                dismissDialog();
            }

            @Override
            public void onComplete() {
                EventBus.getDefault().post(new EventCardGroup());
                dismissDialog();
                // The group no longer exists, so the screen closes once the bus event has been
                // posted.
                finish();
            }
        });

    }


    private void shareCardGroup() {
        new MaterialDialog.Builder(mActivity).title("共享").content("共享通过后，该卡片组将展示在卡片仓库中，其他小伙伴们就可以下载使用了；是否确定共享？").positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                startShareCardGroup();
            }
        }).show();
    }

    /**
     * Writes the group as JSON into its folder, zips that folder, uploads the zip to Bmob, and on
     * success saves a resources record that points at the uploaded file.
     */
    private void startShareCardGroup() {
        showDialog("共享中，请勿退出...", false);
        // Without a logged-in user the file paths cannot be built, so nothing further starts.
        if (memoUserBean == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // group.json holds a fastjson serialisation of mCardGroup, saved next to the
                // group's other files before zipping.
                FileUtils.writeToFile(JSONObject.toJSONString(mCardGroup), FileUtils.getCardGroupPath(mActivity, memoUserBean, groupId), "group.json");
                try {
                    FileUtils.zip(FileUtils.getCardGroupPath(mActivity, memoUserBean, groupId), FileUtils.getCardGroupZipPath(mActivity, memoUserBean, groupId));
                    emitter.onNext(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A zip failure emits false rather than an error, so flatMap can choose the
                    // failure branch.
                    emitter.onNext(false);
                }
                emitter.onComplete();
            }
        }).flatMap(new Function<Boolean, ObservableSource<ResponseBmobFile>>() {
            @Override
            public ObservableSource<ResponseBmobFile> apply(Boolean success) throws Exception {
                if (success) {
                    // Built from the zip path written just above; the object is kept so the
                    // success result can carry it.
                    final BmobFile bmobFile = new BmobFile(new File(FileUtils.getCardGroupZipPath(mActivity, memoUserBean, groupId)));
                    return bmobFile.uploadObservable(new ProgressCallback() {
                        @Override
                        public void onProgress(Integer progress, long total) {

                        }
                    }).map(new Function<BmobException, ResponseBmobFile>() {
                        @Override
                        public ResponseBmobFile apply(BmobException e) throws Exception {
                            ResponseBmobFile responseBmobFile = new ResponseBmobFile();
                            // Code 0 means success when the upload returns no exception or one
                            // with error code 0; anything else is 1.
                            responseBmobFile.code = e == null || e.getErrorCode() == 0 ? 0 : 1;
                            if (responseBmobFile.code == 0) {
                                responseBmobFile.bmobFile = bmobFile;
                            }
                            return responseBmobFile;
                        }
                    });
                } else {
                    // A failed zip becomes an error here, and onErrorReturn below turns it into a
                    // code-1 result.
                    return Observable.create(new ObservableOnSubscribe<ResponseBmobFile>() {
                        @Override
                        public void subscribe(ObservableEmitter<ResponseBmobFile> emitter) throws Exception {
                            emitter.onError(new Throwable());
                        }
                    });
                }
            }
        }).onErrorReturn(new Function<Throwable, ResponseBmobFile>() {
            @Override
            public ResponseBmobFile apply(Throwable e) throws Exception {
                ResponseBmobFile responseBmobFile = new ResponseBmobFile();
                responseBmobFile.code = 1;
                return responseBmobFile;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ResponseBmobFile>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ResponseBmobFile file) {
                // On success a new resources record is saved with the uploaded file, the group's
                // name, template and card total, the current user, and zero users, price and
                // status.
                if (file.isSuccess()) {
                    MCardResourcesBean card = new MCardResourcesBean();
                    card.resourcesFile = file.bmobFile;
                    card.name = mCardGroup.name;
                    card.templateJson = mCardGroup.templateJson;
                    card.totalCard = mCardGroup.totalCard;
                    card.memoUserBean = memoUserBean;
                    card.usersNum = 0;
                    card.price = 0;
                    card.description = "";
                    card.status = 0;

                    // This save is asynchronous, so its outcome decides between the success dialog
                    // and the failure toast.
                    card.save(new SaveListener<String>() {
                        @Override
                        public void done(String s, BmobException e) {
                            if (e == null) {
                                showShareSuccess();
                            } else {
                                ToastUtils.showToast(CardGroupDetailActivity.this, "失败");
                            }
                            dismissDialog();
                        }
                    });
                } else {
                    // A failed zip or upload ends with a toast and the progress dialog closed.
                    ToastUtils.showToast(CardGroupDetailActivity.this, "失败");
                    dismissDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onComplete() {
                // Called right after onNext, so the progress dialog is dismissed here as well.
                dismissDialog();
            }
        });

    }

    public void showShareSuccess() {
        new MaterialDialog.Builder(this).title("提示").content("共享成功，待审核通过后会在记忆仓库中展示~").positiveText("知道了").show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_card_group_detail, pMenu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposing stops pending database and upload callbacks from touching views after
        // destruction.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Any EventCard posted on the default bus triggers a full reload of this group.
     */
    @Subscribe
    public void onEvent(EventCard pEventCard) {
        initData();
    }


    private void deleteCard(final MCard pMCard) {
        // Only the positive button starts the delete of this one card.
        new MaterialDialog.Builder(mActivity).title("删除").content("确定要删除该记忆项吗？").positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog pDialog, DialogAction which) {
                startDeleteCard(pMCard);
                pDialog.dismiss();
            }
        }).show();
    }


    /**
     * Removes files referenced by the card's items, deletes the card, lowers the stored group
     * total by one, then reloads and notifies.
     */
    private void startDeleteCard(final MCard pMCard) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                List<MCardItem> mCardItems = pMCard.getMCardItemList();
                for (int i = 0; i < mCardItems.size(); i++) {
                    MCardItem mCardItem = mCardItems.get(i);
                    // Items of type 1 have their content passed to FileUtils.delete as a path, so
                    // their file goes with the card.
                    if (mCardItem.type == 1) {
                        FileUtils.delete(mCardItem.content);
                    }
                }
                DBManager.getInstance().deletCard(pMCard);

                // Re-reading the group from the database before the decrement keeps other stored
                // fields, e.g. a total of 10 becomes 9.
                MCardGroup cardGroup = DBManager.getInstance().getCardGroup(pMCard.getGroupId());
                cardGroup.totalCard = cardGroup.totalCard - 1;
                DBManager.getInstance().updateCardGroup(cardGroup);

                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(mActivity, "出错");
            }

            @Override
            public void onComplete() {
                // Reloading refreshes the list, bars and counts, and the event lets other screens
                // refresh the group's total.
                initData();
                EventBus.getDefault().post(new EventCardGroup());
            }
        });
    }

    /**
     * Result of the upload step: code 0 means success, and bmobFile is set only then.
     */
    public class ResponseBmobFile {
        public BmobFile bmobFile;
        public int code;

        public boolean isSuccess() {
            if (code == 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}
