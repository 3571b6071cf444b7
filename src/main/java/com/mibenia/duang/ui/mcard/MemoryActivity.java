/*
 * Runs a timed flash-card review session for one card group and records how hard each card was.
 * onCreate loads the group and its template JSON, then sets up a RecyclerView that shows one
 * CardItemStyle row per card field. initData loads the due cards into cardList, shows the head
 * card and starts a one-second timer. Each rating or timeout goes through changeCard, which saves
 * the rating, moves the queue forward and shows the next card. When the queue is empty,
 * saveTraingRecord writes the session record and its items, posts refresh events and shows the
 * completion dialog.
 */
package com.mibenia.duang.ui.mcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.data.CardTemplate;
import com.mibenia.duang.db.MCard;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.MCardItem;
import com.mibenia.duang.db.MCardTraning;
import com.mibenia.duang.db.MCardTraningItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventCard;
import com.mibenia.duang.event.EventCardGroup;
import com.mibenia.duang.provider.StrategyCardImageStyleProvider;
import com.mibenia.duang.provider.StrategyCardTextStyleProvider;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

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
 * 记忆页面
 */
public class MemoryActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Queue of cards still to study in this session; the card being shown is always at index 0 and
     * is also held in curCard.
     */
    private List<MCard> cardList = new ArrayList<>();

    private RecyclerView rvCard;
    private MultiTypeAdapter multiTypeAdapter;
    private Items items;
    private LinearLayoutManager linearLayoutManager;
    private CardView mCardView;
    /**
     * Card currently on screen; changeCard rates it, updates it in the database or requeues it,
     * then replaces it with the new head of cardList.
     */
    private MCard curCard;
    private TextView tvEasy;
    private TextView tvNormal;
    private TextView tvHard;
    private TextView tvTime;

    private Calendar traningStartTime;//统计开始记忆开始时间
    /**
     * Reset on every card change, so the countdown and the per-card cost time in changeCard both
     * measure from when the current card appeared.
     */
    private Calendar cardStartTime;//记忆单张卡片开始记忆时间
    private CompositeDisposable compositeDisposable;//管理rxjava2的订阅
    private MCardTraning traingRecord;//训练记录
    /**
     * Only rated cards add an entry here; timed-out cards add nothing, so this list can be shorter
     * than the card count stored on traingRecord.
     */
    private List<MCardTraningItem> mTraningRecordItems;//训练记录对应Item
    public static final String GROUP_ID = "groupId";
    private long groupId;
    /**
     * Replaced on every showCard call, so the listeners and the timer always use the template
     * whose styles are in items.
     */
    private CardTemplate cardTemplate;
    private MCardGroup cardGroup;
    /**
     * Raw JSON is kept so showCard can parse a fresh template for each card, which resets any
     * reveal state left by the previous card.
     */
    private String templateJson;
    /**
     * Packs the group id and the strengthen flag under the same keys that onCreate and initData
     * read back.
     */
    public static void start(Context context, long groupId, boolean isStrengthenCards) {
        Intent intent = new Intent(context, MemoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(GROUP_ID, groupId);
        bundle.putBoolean(STRENGTHEN, isStrengthenCards);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static final String STRENGTHEN = "isStrengthenCards";
    /**
     * When true, cards come from getStrengthenCards instead of the due review cards plus new
     * cards.
     */
    private boolean isStrengthenCards = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory);
        compositeDisposable = new CompositeDisposable();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("记忆任务");
        }
        traingRecord = new MCardTraning();
        mTraningRecordItems = new ArrayList<>();
        tvEasy = findViewById(R.id.tv_easy);
        tvNormal = findViewById(R.id.tv_normal);
        tvHard = findViewById(R.id.tv_hard);
        tvEasy.setOnClickListener(this);
        tvNormal.setOnClickListener(this);
        tvHard.setOnClickListener(this);

        tvTime = findViewById(R.id.tv_time);
        rvCard = findViewById(R.id.rv_card);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        rvCard.setLayoutManager(linearLayoutManager);
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        mCardView = findViewById(R.id.cardView);
        // Allows the card's elevation to be raised to up to eight times its starting value.
        mCardView.setMaxCardElevation(mCardView.getCardElevation() * 8);
        groupId = getIntent().getLongExtra(GROUP_ID, -1);
        // Without a group id nothing is loaded, and the adapter is never attached, so the screen
        // stays empty.
        if (groupId == -1) {
            ToastUtils.showToast(mActivity, "出错");
            return;
        }
        cardGroup = DBManager.getInstance().getNormalCardGroup(groupId);
        //卡片模板
        templateJson = cardGroup.getTemplateJson();
        // Without a template there is no way to lay out card fields, so setup stops here and no
        // cards are loaded.
        if (TextUtils.isEmpty(templateJson)) {
            return;
        }
        cardTemplate = JSON.parseObject(templateJson, CardTemplate.class);

        // Both providers get the template's strategy, so how a field is shown depends on the
        // strategy chosen in MemorySettingFragment.
        StrategyCardTextStyleProvider textProvider =new StrategyCardTextStyleProvider(mActivity,cardTemplate.strategy,1);
        StrategyCardImageStyleProvider imageProvider = new StrategyCardImageStyleProvider(mActivity,cardTemplate.strategy,1);
        textProvider.setOnOperationListener(new StrategyCardTextStyleProvider.OnOperationListener() {
            @Override
            public void onShowHideChange( int position) {
                // The change only goes from 1 to 0, the same value the auto-show timer sets on
                // every field, so a tap can never undo a reveal. The style object changed is the
                // one held in items, so notifyDataSetChanged redraws it.
                CardItemStyle cardItemStyle = cardTemplate.cardItemStyleList.get( position);
                if(cardItemStyle.showHide==1){//显示的时候可以隐藏，隐藏的时候不可以再显示
                    cardItemStyle.showHide=0;
                    multiTypeAdapter.notifyDataSetChanged();
                }
            }
        });
        imageProvider.setOnOperationListener(new StrategyCardImageStyleProvider.OnOperationListener() {
            @Override
            public void onShowHideChange( int position) {
                CardItemStyle cardItemStyle = cardTemplate.cardItemStyleList.get( position);
                if(cardItemStyle.showHide==1){//显示的时候可以隐藏，隐藏的时候不可以再显示
                    cardItemStyle.showHide=0;
                    multiTypeAdapter.notifyDataSetChanged();
                }
            }
        });

        // One item class, CardItemStyle, maps to two view binders, and the linker below picks the
        // binder for each row.
        multiTypeAdapter.register(CardItemStyle.class)
                .to(textProvider,imageProvider)
                .withClassLinker(new ClassLinker<CardItemStyle>() {
                    @NonNull
                    @Override
                    public Class<? extends ItemViewBinder<CardItemStyle, ?>> index(int position, @NonNull CardItemStyle cardItemStyle) {
                        // Type 0 uses the text binder and type 1 uses the image binder. Any other
                        // value falls back to the text binder.
                        switch (cardItemStyle.type){
                            case 0:
                                return StrategyCardTextStyleProvider.class;
                            case 1:
                                return StrategyCardImageStyleProvider.class;
                        }
                        return StrategyCardTextStyleProvider.class;
                    }
                });
        // The adapter keeps this same Items instance, so showCard only has to clear and refill
        // items and then call notify.
        multiTypeAdapter.setItems(items);
        rvCard.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();

        initData();


    }

    private void initData() {
        // The flag has to be read before getCardsObservable, which uses it to choose the card
        // source.
        isStrengthenCards = getIntent().getBooleanExtra(STRENGTHEN, false);
        // Cards are read on the io scheduler and delivered on the main thread, so onNext can
        // change views directly.
        getCardsObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new io.reactivex.Observer<List<MCard>>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<MCard> cards) {
                        cardList.clear();
                        cardList.addAll(cards);
                        // Session and card timers start only once the cards have arrived, so the
                        // time spent loading is not counted.
                        traningStartTime = Calendar.getInstance();
                        cardStartTime = Calendar.getInstance();
                        // The card count is taken from the starting list; timeouts requeue cards
                        // without changing this number.
                        if (cardList.size() > 0) {
                            traingRecord.setTraningCardNum(cardList.size());
                            curCard = cardList.get(0);
                            showCard(curCard);
                            startTiming();
                        } else {
                            // An empty result means nothing is due, so the activity closes right
                            // away without saving any record.
                            ToastUtils.showToast(mActivity, "今日任务已经完成");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(mActivity, "出错");
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * 从数据库获取需要记忆的卡片
     */
    private Observable<List<MCard>> getCardsObservable() {
        Observable<List<MCard>> memoryCradObservable;
        if (isStrengthenCards) {
            memoryCradObservable = DBManager.getInstance().getStrengthenCards(cardGroup);
        } else {
            memoryCradObservable = Observable.zip(
                    DBManager.getInstance().getReviewCards(groupId),
                    DBManager.getInstance().getNewCardsNeedMemory(groupId),
                    new BiFunction<List<MCard>, List<MCard>, List<MCard>>() {
                        @Override
                        public List<MCard> apply(List<MCard> reviewCards, List<MCard> newCards) throws Exception {
                            // Both lists are joined in place. For example, review [R1, R2] and new
                            // [N1] give [N1, R1, R2] when newCardFirst is 1, and [R1, R2, N1]
                            // otherwise.
                            if (cardGroup.newCardFirst == 1) {//新卡片最先
                                newCards.addAll(reviewCards);
                                return newCards;
                            } else {
                                reviewCards.addAll(newCards);
                                return reviewCards;
                            }
                        }

                    });
        }
        return memoryCradObservable;

    }
    /**
     * 计时器，每1秒触发一次
     */
    public void startTiming() {
        // The first tick comes at once, so the countdown shows immediately, then one tick per
        // second. The subscription is added to compositeDisposable so compliteDialog and onDestroy
        // can stop it.
        Observable.interval(0, 1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new io.reactivex.Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The millisecond difference is cast to int and then divided by 1000, so
                        // the result is in whole seconds, rounded down.
                        int cardMemeryCostTime = (int) (Calendar.getInstance().getTimeInMillis() - cardStartTime.getTimeInMillis()) / 1000;


                        int remainningTime = cardGroup.mTime - cardMemeryCostTime;
                        // With mTime 10, a card shown 10.4 s ago gives elapsed 10 and remaining 0,
                        // so the card is requeued without a rating. The label still shows 0 for
                        // this tick, and the next tick counts from the new card.
                        if (remainningTime <= 0) {//时间到自动，下一张，且不记录
                            changeCard(0);
                        }
                        // Reveals all fields on the tick where elapsed seconds equals autoShowTime
                        // exactly. Because ticks come once per second, this fires once per card.
                        if(remainningTime > 0&&cardGroup.autoShow==1&&cardMemeryCostTime==cardGroup.autoShowTime){//达到自动显示答案
                            for(CardItemStyle cardItemStyle:cardTemplate.cardItemStyleList){
                                cardItemStyle.showHide=0;
                            }
                            multiTypeAdapter.notifyDataSetChanged();
                        }
                        showTime(String.valueOf(remainningTime));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showCard(MCard mCard) {
        items.clear();
        // A fresh parse gives new style objects, so fields revealed on the last card start hidden
        // again.
        cardTemplate = JSON.parseObject(templateJson, CardTemplate.class);
        List<MCardItem> mCardItemList = mCard.getMCardItemList();
        // Fields are paired with styles by position. If the card's item count differs from the
        // template's style count, items stays empty and the card shows no rows.
        if(mCardItemList.size()==cardTemplate.cardItemStyleList.size()){
            for(int i=0;i<mCardItemList.size();i++){
                MCardItem mCardItem = mCardItemList.get(i);
                CardItemStyle cardItemStyle = cardTemplate.cardItemStyleList.get(i);
                cardItemStyle.content = mCardItem.getContent();
                items.add(cardItemStyle);
            }
            multiTypeAdapter.notifyDataSetChanged();
            rvCard.scrollToPosition(0);
        }



    }


    /**
     * Ratings are 3 for easy, 2 for normal and 1 for hard, from onClick; 0 means time ran out. A
     * rated card gets its difficulty and date saved right away, and a training item records how
     * long it took.
     */
    public void changeCard(int difficulty) {
        if (curCard == null) {
            return;
        }
        if (difficulty != 0) {//0表示超时记忆，不保存相关数据
            curCard.setDifficulty(difficulty);
            curCard.setTraningDate(StringUtil.converToString(new Date()));
            DBManager.getInstance().updateMCard(curCard);

            MCardTraningItem cardTraningItem = new MCardTraningItem();
            cardTraningItem.setDifficulty(difficulty);
            cardTraningItem.setCardId(curCard.getId());
            cardTraningItem.setTraningCostTime(Calendar.getInstance().getTimeInMillis() - cardStartTime.getTimeInMillis());
            cardTraningItem.setTraningDate(StringUtil.converToString(new Date()));
            mTraningRecordItems.add(cardTraningItem);
        }
        // A timed-out card goes to the back before the head is removed. For example, [A, B, C]
        // becomes [A, B, C, A] and then [B, C, A]. With a single card, that card stays in the
        // queue.
        if (difficulty == 0) {
            cardList.add(curCard);
        }
        // Restarted before the next card is shown, so the next countdown starts at the full mTime.
        cardStartTime = Calendar.getInstance();
        if (cardList.size() > 0) {
            cardList.remove(0);
        }

        // The session ends only after every card has been rated, because timeouts always requeue
        // the card.
        if (cardList.size() > 0) {
            curCard = cardList.get(0);
            showCard(curCard);
        } else {
            curCard = null;
            saveTraingRecord();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }


    private void compliteDialog() {
        // Stops the per-second timer so it cannot call changeCard on the finished session. The
        // dialog cannot be cancelled, so its button, which finishes the activity, is the only way
        // out.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        new MaterialDialog.Builder(mActivity)
                .title("完成")
                .content("恭喜完成本次任务。")
                .positiveText("退出")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops the timer and any pending database callbacks once the activity's
        // views are gone.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    private void showTime(String time) {
        tvTime.setText(time);
    }

    private void saveTraingRecord() {
        // Total session time runs from the moment the cards were loaded in initData to now, and
        // timed-out cards are counted in it.
        traingRecord.setGroupId(groupId);
        traingRecord.setTraningDate(StringUtil.converToString(new Date()));
        traingRecord.setTraningCostTime(Calendar.getInstance().getTimeInMillis() - traningStartTime.getTimeInMillis());
        // The record and its items are saved off the main thread. Events and the dialog follow
        // only when onNext delivers a result.
        DBManager.getInstance().saveTraningRecord(traingRecord, mTraningRecordItems)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        //记录成功后通知刷新并显示完成对话框
                        EventBus.getDefault().post(new EventCard());
                        EventBus.getDefault().post(new EventCardGroup());
                        compliteDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(mActivity, "出错");
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Maps the three buttons to difficulty 3, 2 and 1. Zero is kept for timeouts.
        switch (v.getId()) {
            case R.id.tv_easy:
                changeCard(3);
                break;
            case R.id.tv_normal:
                changeCard(2);
                break;
            case R.id.tv_hard:
                changeCard(1);
                break;
        }
    }

}
