/*
 * Shows one stored card and lets the user delete or edit it. onCreateView runs initView before
 * initData, because initData fills the item list and notifies the adapter that initView created.
 * initData loads the card by id and pairs each card item's content with the template style at the
 * same index. The delete icon asks for confirmation, then removes the card's image files, the card
 * and one count from its group on an IO thread, and posts events on the main thread. The edit icon
 * opens AddCardActivity with the card's group, template JSON and id.
 */
package com.mibenia.duang.ui.mcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.mibenia.duang.R;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.data.CardTemplate;
import com.mibenia.duang.db.MCard;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.MCardItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventCard;
import com.mibenia.duang.event.EventCardGroup;
import com.mibenia.duang.provider.CardImageStyleProvider;
import com.mibenia.duang.provider.CardTextStyleProvider;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * 卡片详情Fragment
 */
public class CardDetailFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and initData.
     */
    public static final String CARD_ID = "cardId";
    public static final String TEMPLATE_JSON = "templateJson";
    private CompositeDisposable compositeDisposable;
    private CardView mCardView;
    private ImageView ivDelete;
    private ImageView ivEdit;
    private String templateJson;
    private MCard mCard;
    private RecyclerView rvCard;
    private Items items;
    private LinearLayoutManager linearLayoutManager;
    private MultiTypeAdapter multiTypeAdapter;

    /**
     * cardId is stored as a boxed Long and read back with getLong, so a null cardId reads back as
     * 0.
     */
    public static CardDetailFragment newInstance(Long cardId, String templateJson) {
        Bundle args = new Bundle();
        args.putSerializable(CARD_ID, cardId);
        args.putSerializable(TEMPLATE_JSON, templateJson);
        CardDetailFragment fragment = new CardDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_detail, container, false);
        initView(view);
        initData();
        return view;
    }

    public void initView(View rootView) {
        compositeDisposable = new CompositeDisposable();

        ivDelete = rootView.findViewById(R.id.iv_fun_delete);
        ivEdit = rootView.findViewById(R.id.iv_fun_edit);
        mCardView = rootView.findViewById(R.id.cardView);
        // The maximum elevation becomes eight times the current elevation, so 2dp gives 16dp and
        // the card can be raised without clipping.
        mCardView.setMaxCardElevation(mCardView.getCardElevation() * 8);

        rvCard = rootView.findViewById(R.id.rv_card);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvCard.setLayoutManager(linearLayoutManager);
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        mCardView = rootView.findViewById(R.id.cardView);
        mCardView.setMaxCardElevation(mCardView.getCardElevation() * 8);
        // 文本与图片item处理
        CardTextStyleProvider cardTextStyleProvider = new CardTextStyleProvider(getActivity(), false, false);
        CardImageStyleProvider cardImageStyleProvider = new CardImageStyleProvider(getActivity(), false);
        // One item class goes to two binders, and the linker picks one by style type: 0 for text,
        // 1 for image, and any other value falls back to text.
        multiTypeAdapter.register(CardItemStyle.class)
                .to(cardTextStyleProvider, cardImageStyleProvider)
                .withClassLinker(new ClassLinker<CardItemStyle>() {
                    @Override
                    public Class<? extends ItemViewBinder<CardItemStyle, ?>> index(int position, CardItemStyle cardItemStyle) {
                        switch (cardItemStyle.type) {
                            case 0:
                                return CardTextStyleProvider.class;
                            case 1:
                                return CardImageStyleProvider.class;
                            default:
                                return CardTextStyleProvider.class;
                        }
                    }
                });
        // The adapter holds this same Items instance, so rows that initData adds later show after
        // a notify without another setItems call.
        multiTypeAdapter.setItems(items);
        rvCard.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCard is set in initData, which runs right after initView, so it is loaded
                // before any click can reach this listener.
                AddCardActivity.start(getActivity(), mCard.getGroupId(), templateJson, mCard.id);
            }
        });
    }

    /**
     * 删除该卡片
     */
    private void delete() {
        new MaterialDialog.Builder(getActivity())
                .title("删除")
                .content("确定要删除该记忆项吗？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The delete runs asynchronously, so the dialog closes without waiting for
                        // it to finish.
                        startDelete();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The database and file work runs on the IO scheduler and the result is observed on the main
     * thread. The subscription is added to compositeDisposable, so if the fragment is destroyed
     * first, the events are never posted.
     */
    private void startDelete() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                List<MCardItem> mCardItemList = mCard.getMCardItemList();
                for (int i = 0; i < mCardItemList.size(); i++) {
                    MCardItem mCardItem = mCardItemList.get(i);
                    // Type 1 is the image type, the same value the linker maps to the image
                    // binder; its content is passed to FileUtils.delete as a file path.
                    if (mCardItem.type == 1) {
                        // 图片类型
                        FileUtils.delete(mCardItem.content);
                    }
                }
                DBManager.getInstance().deletCard(mCard);

                // The group is reloaded from the database rather than taken from memory, and its
                // totalCard drops by one, so a count of 5 becomes 4 before it is saved.
                MCardGroup mCardGroup = DBManager.getInstance().getCardGroup(mCard.getGroupId());
                mCardGroup.totalCard--;
                DBManager.getInstance().updateCardGroup(mCardGroup);
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean success) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception from the file or database steps ends here, so the refresh
                        // events below are skipped.
                        ToastUtils.showToast(getActivity(), "出错");
                    }

                    @Override
                    public void onComplete() {
                        // The events are posted only after the whole delete completes, telling
                        // subscribers that the card and group data changed.
                        EventBus.getDefault().post(new EventCard());
                        EventBus.getDefault().post(new EventCardGroup());
                    }
                });
    }

    /**
     * Cards and templates are matched by position, and rows are added only when the two lists have
     * the same length. A card with 3 items and a template with 3 styles shows 3 rows, while a
     * template with 2 styles shows none. An empty template string also leaves the list empty.
     */
    public void initData() {
        long cardId = getArguments().getLong(CARD_ID);
        mCard = DBManager.getInstance().getCard(cardId);
        List<MCardItem> mCardItemList = mCard.getMCardItemList();
        templateJson = getArguments().getString(TEMPLATE_JSON);
        if (!TextUtils.isEmpty(templateJson)) {
            // The styles are parsed fresh from JSON on each call, so writing the card's content
            // into them changes only this fragment's copies.
            CardTemplate cardTemplate = JSON.parseObject(templateJson, CardTemplate.class);
            if (mCardItemList.size() == cardTemplate.cardItemStyleList.size()) {
                for (int i = 0; i < mCardItemList.size(); i++) {
                    MCardItem mCardItem = mCardItemList.get(i);
                    CardItemStyle cardItemStyle = cardTemplate.cardItemStyleList.get(i);
                    cardItemStyle.content = mCardItem.getContent();
                    items.add(cardItemStyle);
                }
                multiTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels a pending delete subscription so its callbacks no longer reach this
        // destroyed fragment.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Gives the host access to the card view, whose maximum elevation was set in initView.
     */
    public CardView getCardView() {
        return mCardView;
    }
}
