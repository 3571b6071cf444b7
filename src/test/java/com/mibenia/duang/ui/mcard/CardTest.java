/*
 * Robolectric tests of the memory-card feature, from creating a group to sharing it, run against
 * the cloud SDK and the local DBManager. setUp runs RxJava io and new-thread work inline, marks
 * first use as done, initializes the SDK and signs up a user, so each test starts with a current
 * user. groupWithCard seeds a group holding one two-sided card straight into the database. The
 * tests open screens by intent, go to each launched screen with follow, accept dialogs with
 * confirm and read list rows with row, which forces a layout first. Assertions check both the
 * stored rows and the counts the screens show.
 */
package com.mibenia.duang.ui.mcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.mibenia.duang.BaseApplication;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.CardTemplateBean;
import com.mibenia.duang.bean.MCardResourcesBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.data.CardTemplate;
import com.mibenia.duang.db.MCard;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.MCardItem;
import com.mibenia.duang.db.MCardTraning;
import com.mibenia.duang.db.MCardTraningItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TimeMachine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final DBManager db = DBManager.getInstance();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The new-thread scheduler is rerouted as well as io, so work on either runs inline.
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        new PreferenceManager(RuntimeEnvironment.getApplication()).setFirstUse(false);
        BaseApplication.getmInstance().initSdk();
        MemoUserBean user = new MemoUserBean();
        user.setUsername("card_user");
        user.setPassword("secret");
        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean u, BmobException e) {
                assertNull(e);
            }
        });
        // Idling delivers the sign-up callback before the test body runs.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private static String templateJson() {
        CardTemplate template = new CardTemplate();
        template.strategy = 1;
        template.cardItemStyleList = new ArrayList<>();
        // The template has two blocks, question and answer, which is why each card here shows two
        // block rows.
        for (String hint : new String[]{"问题", "答案"}) {
            CardItemStyle style = new CardItemStyle();
            style.content = hint;
            style.style.textSize = 16;
            template.cardItemStyleList.add(style);
        }
        return JSON.toJSONString(template);
    }

    private long groupWithCard(String front, String back) {
        MCardGroup group = new MCardGroup();
        group.name = "单词";
        group.createDate = StringUtil.converToString(new Date());
        // All test groups share the same two-block template JSON.
        group.templateJson = templateJson();
        group.dayCardNum = 20;
        group.mTime = 30;
        group.autoShowTime = 5;
        long groupId = db.insertCardGroup(group);
        MCard card = new MCard();
        card.groupId = groupId;
        card.name = front;
        card.date = group.createDate;
        card.difficulty = -1;
        long cardId = db.insertCard(card);
        for (String content : new String[]{front, back}) {
            MCardItem item = new MCardItem();
            item.cardId = cardId;
            item.content = content;
            db.insertCardItem(item);
        }
        // Sets totalCard to 1 to match the single card, and saves the group again after the card
        // and its items exist.
        group.totalCard = 1;
        db.updateCardGroup(group);
        return groupId;
    }

    /** Lays the list out and returns the view of one row. */
    private static View row(Activity activity, int listId, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(listId);
        // Measures at exactly 1080 by 1920 and lays out, so view holders exist. Without a layout,
        // findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the recorded intent targets the expected class before building that activity
        // from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Idles first so the dialog is showing, clicks its positive button, then idles again so the
     * work it starts finishes.
     */
    private static void confirm() {
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void groupIsCreatedFromTemplatePickedInTheCloud() {
        CardTemplateBean bean = new CardTemplateBean();
        bean.templateJson = templateJson();
        bean.width = 300;
        bean.height = 400;
        bean.status = 1;
        // The template picker lists this saved record, and the new group must end up with its
        // exact templateJson.
        bean.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
                assertNull(e);
            }
        });
        ShadowLooper.idleMainLooper();

        CardMainActivity main = Robolectric.buildActivity(CardMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fab_add).performClick();
        CardDepositoryActivity store = follow(main, CardDepositoryActivity.class);
        shadowOf(store).clickMenuItem(R.id.menu_add);
        AddCardGroupActivity add = follow(store, AddCardGroupActivity.class);
        ((EditText) add.findViewById(R.id.et_title)).setText("英语单词");
        add.findViewById(R.id.iv_bg).performClick();
        // The picker is started for a result. The test builds it, taps its first row, and hands
        // the picker's result intent back through receiveResult.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        CardTemplateActivity templates = Robolectric.buildActivity(CardTemplateActivity.class, pick).setup().get();
        row(templates, R.id.recyclerview, 0).findViewById(R.id.ll_main_container).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
        shadowOf(add).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();

        assertTrue(add.isFinishing());
        List<MCardGroup> groups = db.getCardGroups(1, 20);
        assertEquals(1, groups.size());
        assertEquals("英语单词", groups.get(0).name);
        assertEquals(bean.templateJson, groups.get(0).templateJson);
        // 20 daily cards is what the form stores when the user leaves that setting alone.
        assertEquals(20, groups.get(0).dayCardNum);
        assertEquals(1, count(main, R.id.recyclerview));
    }

    @Test
    public void cardIsAddedFromGroupDetail() {
        MCardGroup group = new MCardGroup();
        group.name = "单词";
        group.createDate = StringUtil.converToString(new Date());
        group.templateJson = templateJson();
        long groupId = db.insertCardGroup(group);
        CardGroupDetailActivity detail = Robolectric.buildActivity(CardGroupDetailActivity.class,
                new Intent().putExtra(CardGroupDetailActivity.GROUP_ID, groupId)).setup().get();
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.ll_add).performClick();
        AddCardActivity add = follow(detail, AddCardActivity.class);
        String[] texts = {"apple", "苹果"};
        for (int i = 0; i < texts.length; i++) {
            EditText field = row(add, R.id.rv_card, i).findViewById(R.id.tv_edit);
            // Each block's field gets focus before its text is set, as a user would give it.
            field.requestFocus();
            field.setText(texts[i]);
        }
        shadowOf(add).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();

        assertTrue(add.isFinishing());
        List<MCard> cards = db.getCards(groupId);
        assertEquals(1, cards.size());
        assertEquals("apple", cards.get(0).name);
        // A card added through the screen starts with difficulty -1 and its name taken from the
        // first block, and the group's totalCard rises to 1.
        assertEquals(-1, cards.get(0).difficulty);
        List<MCardItem> items = cards.get(0).getMCardItemList();
        assertEquals(2, items.size());
        assertEquals("apple", items.get(0).content);
        assertEquals("苹果", items.get(1).content);
        assertEquals(1, db.getCardGroup(groupId).totalCard);
        assertEquals(1, count(detail, R.id.recyclerView));
    }

    @Test
    public void recycledCardRowDropsTheBlocksOfItsPreviousCard() {
        long groupId = groupWithCard("apple", "苹果");
        // a card with fewer blocks than the group's template shows none
        MCard card = new MCard();
        card.groupId = groupId;
        card.name = "pear";
        card.date = StringUtil.converToString(new Date());
        card.difficulty = -1;
        MCardItem item = new MCardItem();
        item.cardId = db.insertCard(card);
        item.content = "pear";
        db.insertCardItem(item);
        CardGroupDetailActivity detail = Robolectric.buildActivity(CardGroupDetailActivity.class,
                new Intent().putExtra(CardGroupDetailActivity.GROUP_ID, groupId)).setup().get();
        View first = row(detail, R.id.recyclerView, 0);
        RecyclerView blocks = first.findViewById(R.id.rv_card);
        // The apple card fills both template blocks.
        assertEquals(2, blocks.getChildCount());

        // scrolling hands the same row to the second card
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        ((MCardAdapter) list.getAdapter()).bindViewHolder((MCardAdapter.ViewHolder) list.getChildViewHolder(first), 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(0, blocks.getChildCount());
    }

    @Test
    public void deletingTheOnlyBlockOfATemplateThenInsertingTextLeavesOneBlock() {
        CardFactoryActivity factory = Robolectric.buildActivity(CardFactoryActivity.class).setup().get();
        // Finding no blocks after deleting the first one shows the factory opens with exactly one
        // block.
        row(factory, R.id.rv_card, 0).findViewById(R.id.iv_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(factory, R.id.rv_card));

        // A block inserted by the text action starts with the text 文本.
        factory.findViewById(R.id.iv_action_insert_text).performClick();

        assertEquals(1, count(factory, R.id.rv_card));
        assertEquals("文本", row(factory, R.id.rv_card, 0).<EditText>findViewById(R.id.tv_edit).getText().toString());
    }

    @Test
    public void ratingACardWritesTrainingAndMovesItsNextDate() {
        long groupId = groupWithCard("apple", "苹果");
        CardGroupDetailActivity detail = Robolectric.buildActivity(CardGroupDetailActivity.class,
                new Intent().putExtra(CardGroupDetailActivity.GROUP_ID, groupId)).setup().get();
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.tv_memory).performClick();
        MemoryActivity memory = follow(detail, MemoryActivity.class);
        ShadowLooper.idleMainLooper();
        // The review screen shows the card's two blocks.
        assertEquals(2, count(memory, R.id.rv_card));
        // The easy rating stores difficulty 3 for the card and its training item, and sets a 7-day
        // interval.
        memory.findViewById(R.id.tv_easy).performClick();
        ShadowLooper.idleMainLooper();

        List<MCardTraning> trainings = db.getDaoSession().getMCardTraningDao().loadAll();
        assertEquals(1, trainings.size());
        assertEquals(groupId, trainings.get(0).groupId);
        assertEquals(1, trainings.get(0).traningCardNum);
        List<MCardTraningItem> items = db.getDaoSession().getMCardTraningItemDao().loadAll();
        assertEquals(1, items.size());
        // The training item points at the training record by id and at the card by cardId.
        assertEquals(trainings.get(0).id.longValue(), items.get(0).traningId);
        assertEquals(3, items.get(0).difficulty);

        MCard card = db.getCards(groupId).get(0);
        // Drops the card's cached training list so later reads go back to the database.
        card.resetMCardTraningItemList();
        assertEquals(items.get(0).cardId, card.id);
        assertEquals(3, card.difficulty);
        long trained = StringUtil.stringToDate(card.traningDate).getTime();
        // The training date only has to fall within one day of now, which avoids depending on the
        // exact second.
        assertTrue(Math.abs(System.currentTimeMillis() - trained) < DAY);
        // 7 × DAY = 604,800,000 ms, the interval TimeMachine derives from difficulty 3.
        assertEquals(7 * DAY, TimeMachine.getTraningInterval(card));
        // A card just rated easy is not due, so the review list is empty and the group's
        // reviewCardsNum is 0.
        assertTrue(db.getReviewCards(groupId).blockingFirst().isEmpty());
        assertEquals(0, db.getCardGroup(groupId).reviewCardsNum);
    }

    @Test
    public void settingsChangeTheDailyCardCount() {
        long groupId = groupWithCard("apple", "苹果");
        CardGroupDetailActivity detail = Robolectric.buildActivity(CardGroupDetailActivity.class,
                new Intent().putExtra(CardGroupDetailActivity.GROUP_ID, groupId)).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(detail).clickMenuItem(R.id.action_setting);
        MemorySettingActivity settings = follow(detail, MemorySettingActivity.class);
        ShadowLooper.idleMainLooper();
        // The settings screen uses the platform fragment manager and preference API, so the
        // fragment is found there by its container id.
        MemorySettingFragment fragment = (MemorySettingFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        Preference daily = fragment.findPreference(settings.getString(R.string.pf_daily_new_words_num));
        // Calls onPreferenceTreeClick directly, which stands in for tapping the daily-count entry.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), daily);
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Entering 5 and pressing the positive button must save dayCardNum 5 and update the
        // summary text.
        dialog.getInputEditText().setText("5");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(5, db.getNormalCardGroup(groupId).dayCardNum);
        assertEquals(settings.getString(R.string.format_card_num, 5), daily.getSummary().toString());
    }

    @Test
    public void sharedGroupIsListedInStoreAndImportedLocally() {
        // lifetime VIP, set here only: the backend stand-in never grants it
        MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
        user.setVipType(5);
        // The raised vip type is saved with update, and idling runs the callback before the share
        // begins.
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                assertNull(e);
            }
        });
        ShadowLooper.idleMainLooper();
        long groupId = groupWithCard("apple", "苹果");
        CardGroupDetailActivity detail = Robolectric.buildActivity(CardGroupDetailActivity.class,
                new Intent().putExtra(CardGroupDetailActivity.GROUP_ID, groupId)).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(detail).clickMenuItem(R.id.action_share);
        // Confirms the share dialog, which uploads the group as a shared record.
        confirm();

        // the review a manager does in the store: approve the shared record
        List<MCardResourcesBean> shared = new ArrayList<>();
        // Queries every shared record and collects them in the list for the checks below.
        new BmobQuery<MCardResourcesBean>().findObjects(new FindListener<MCardResourcesBean>() {
            @Override
            public void done(List<MCardResourcesBean> list, BmobException e) {
                shared.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(1, shared.size());
        assertEquals("单词", shared.get(0).name);
        // A new share starts at status 0. Setting it to 1 makes the store list it, as the count of
        // 1 below shows.
        assertEquals(0, shared.get(0).status);
        shared.get(0).status = 1;
        shared.get(0).update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                assertNull(e);
            }
        });
        ShadowLooper.idleMainLooper();

        CardDepositoryActivity store = Robolectric.buildActivity(CardDepositoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count(store, R.id.recyclerview));
        // Tapping the store row and confirming imports the group and closes the store.
        row(store, R.id.recyclerview, 0).findViewById(R.id.ll_main_container).performClick();
        confirm();

        assertTrue(store.isFinishing());
        List<MCardGroup> groups = db.getCardGroups(1, 20);
        assertEquals(2, groups.size());
        // Picks whichever of the two groups is not the original, so the check does not depend on
        // the order getCardGroups returns.
        MCardGroup imported = groups.get(0).id == groupId ? groups.get(1) : groups.get(0);
        assertEquals("单词", imported.name);
        List<MCard> cards = db.getCards(imported.id);
        assertEquals(1, cards.size());
        // The imported card starts at difficulty -1 like a new card, with its two blocks in the
        // original order.
        assertEquals(-1, cards.get(0).difficulty);
        List<MCardItem> items = cards.get(0).getMCardItemList();
        assertEquals(2, items.size());
        assertEquals("apple", items.get(0).content);
        assertEquals("苹果", items.get(1).content);
    }
}
