/*
 * Lets the user choose which fields of a card template are shown or hidden for a memory strategy,
 * then saves the choice into a card group. start passes a group id and the template JSON; onCreate
 * loads the group, parses the template and registers a text binder and an image binder for
 * CardItemStyle rows, and initData fills the list. Row taps come back through the binders'
 * listeners to changeHideShow, which flips the showHide flag on the shared style object. Saving
 * needs at least one shown item and writes the re-serialized template onto the group.
 */
package com.mibenia.duang.ui.mcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.data.CardTemplate;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.provider.StrategyCardImageStyleProvider;
import com.mibenia.duang.provider.StrategyCardTextStyleProvider;
import com.mibenia.duang.util.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class SetStrategyActivity extends BaseActivity {

    public static final String GROUP_ID = "groupId";
    public static final String TEMPLATE_JSON = "templateJson";
    private RecyclerView rvCard;

    private CompositeDisposable compositeDisposable;
    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    private LinearLayoutManager linearLayoutManager;

    private CardTemplate cardTemplate;
    /**
     * Once initData runs, this is the same list object as cardTemplate.cardItemStyleList, and
     * items holds the same elements in the same order, so an adapter position indexes this list
     * directly.
     */
    private List<CardItemStyle> cardItemStyles;

    private long groupId;
    private MCardGroup mCardGroup;

    /**
     * The template JSON must be non-empty, or onCreate shows an error toast and finishes.
     */
    public static void start(Context context, long id, String templateJson) {
        Intent intent = new Intent(context, SetStrategyActivity.class);
        intent.putExtra(GROUP_ID, id);
        intent.putExtra(TEMPLATE_JSON, templateJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);

        this.compositeDisposable = new CompositeDisposable();
        rvCard = (RecyclerView) findViewById(R.id.rv_card);
        linearLayoutManager = new LinearLayoutManager(this);
        rvCard.setLayoutManager(linearLayoutManager);

        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();

        // -1 is the fallback when no id extra is present; the group is looked up before the
        // template check, so it is loaded even when the activity then finishes.
        groupId = getIntent().getLongExtra(GROUP_ID, -1);
        mCardGroup = DBManager.getInstance().getNormalCardGroup(groupId);

        String templateJson = getIntent().getStringExtra(TEMPLATE_JSON);
        // Without template JSON there is nothing to list, so the activity closes before any binder
        // is set up.
        if (TextUtils.isEmpty(templateJson)) {
            ToastUtils.showToast(this, "出错");
            finish();
            return;
        }

        cardTemplate = JSON.parseObject(templateJson, CardTemplate.class);

        // Both binders get the template's strategy and report taps by adapter position rather than
        // by item.
        StrategyCardTextStyleProvider strategyCardTextStyleProvider = new StrategyCardTextStyleProvider(this, cardTemplate.strategy, 0);
        strategyCardTextStyleProvider.setOnOperationListener(new StrategyCardTextStyleProvider.OnOperationListener() {
            @Override
            public void onShowHideChange(int position) {
                changeHideShow(position);
            }

        });

        StrategyCardImageStyleProvider strategyCardImageStyleProvider = new StrategyCardImageStyleProvider(this, cardTemplate.strategy, 0);
        strategyCardImageStyleProvider.setOnOperationListener(new StrategyCardImageStyleProvider.OnOperationListener() {
            @Override
            public void onShowHideChange(int position) {
                // strategy 2: fill-in-the-blank, images must stay visible
                if (cardTemplate.strategy == 2) {
                    ToastUtils.showToast(mActivity, "填空型策略，图片不可隐藏哦~");
                } else {
                    changeHideShow(position);
                }
            }


        });


        // One item class maps to two binders; the linker picks one per row from
        // CardItemStyle.type: 0 gives the text binder, 1 the image binder, and any other value
        // falls back to the text binder.
        multiTypeAdapter.register(CardItemStyle.class)
                .to(strategyCardTextStyleProvider, strategyCardImageStyleProvider)
                .withClassLinker(new ClassLinker<CardItemStyle>() {
                    @Override
                    public Class<? extends ItemViewBinder<CardItemStyle, ?>>
                    index(int position, CardItemStyle bean) {
                        switch (bean.type) {
                            case 0:
                                return StrategyCardTextStyleProvider.class;

                            case 1:
                                return StrategyCardImageStyleProvider.class;
                        }
                        return StrategyCardTextStyleProvider.class;
                    }
                });
        // The adapter is bound to the still-empty items list here; initData later adds the styles
        // into that same list, so no second setItems is needed.
        multiTypeAdapter.setItems(items);
        rvCard.setAdapter(multiTypeAdapter);

        multiTypeAdapter.notifyDataSetChanged();
        initData();
    }

    // showHide: 0 = shown, 1 = hidden
    private void changeHideShow(int position) {
        // Toggles the flag on the style object itself, so this is the value saved later; any value
        // other than 0 becomes 0. A full refresh then rebinds the rows.
        if (cardItemStyles.get(position).showHide == 0) {
            cardItemStyles.get(position).showHide = 1;
        } else {
            cardItemStyles.get(position).showHide = 0;
        }
        multiTypeAdapter.notifyDataSetChanged();
    }

    public void initData() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("记忆策略设置");
        }

        // Aliases the template's own list, so toggles made through changeHideShow already live
        // inside cardTemplate.
        cardItemStyles = cardTemplate.cardItemStyleList;

        items.addAll(cardItemStyles);
        multiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_save) {

            // Save is allowed only if at least one style still has showHide 0; for example, with
            // three styles all at 1 the toast appears and nothing is written.
            boolean isCanSave = false;
            for (CardItemStyle cardItemStyle : cardItemStyles) {
                if (cardItemStyle.showHide == 0) {
                    isCanSave = true;
                }
            }

            if (!isCanSave) {
                ToastUtils.showToast(mActivity, "必须有一个显示哦？");
                return true;
            }

            // The template, with its current flags, is serialized back to JSON and stored on the
            // group before the database update, then the screen closes.
            cardTemplate.cardItemStyleList = cardItemStyles;
            mCardGroup.templateJson = JSON.toJSONString(cardTemplate);
            DBManager.getInstance().updateCardGroup(mCardGroup);

            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_card, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against null and against disposing twice.
        if (this.compositeDisposable != null && !this.compositeDisposable.isDisposed()) {
            this.compositeDisposable.dispose();
        }
    }

}
