/*
 * Shows a searchable list of memos in an activity that slides in from the right and slides out
 * again on finish. onCreate binds a RecyclerView to a MultiTypeAdapter that shares one Items list,
 * and getDatas refills that list from DBManager whenever the search text changes or an
 * EventMemoChange arrives. Opening, copying and adding a memo each check VipUtils first, and they
 * either show the limit dialog or go on to MemoActivity or the clipboard. The activity is
 * registered with EventBus from onCreate until onDestroy.
 */
package com.mibenia.duang.floatwindow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.MemoActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventMemoChange;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.provider.FloatMemoProvider;
import com.mibenia.duang.util.ThemeUtils;
import com.mibenia.duang.util.VipUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemoFloatActivity extends AppCompatActivity {

    private AppCompatActivity mActivity;
    private MultiTypeAdapter multiTypeAdapter;
    private Items items;
    private RecyclerView srvMemos;
    private PreferenceManager pm;

    /**
     * Default filter, built with the same Html.toHtml wrapping the search box uses, so an empty
     * query ("%" + "" + "%" = "%%") sends exactly this string.
     */
    private String like = Html.toHtml(new SpannableString("%%"));

    /**
     * Starts the activity with no extras, so it always opens with the unfiltered list.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,MemoFloatActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the window appears so the slide-in animation replaces the default one.
        overridePendingTransition(R.anim.in_float_push_right_to_left, R.anim.no_slide_anim);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_memo);
        // Needed for onMemoChangeEvent to be delivered; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        mActivity = this;
        pm = new PreferenceManager(this);
        initTheme();
        srvMemos = (RecyclerView)findViewById(R.id.rv_memos);
        items = new Items();
        // The adapter keeps a reference to items, so getDatas only changes this list and then
        // notifies; it never replaces the list.
        multiTypeAdapter = new MultiTypeAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        srvMemos.setLayoutManager(layoutManager);
        FloatMemoProvider provider = new FloatMemoProvider(mActivity);
        provider.setOperationCallback(new FloatMemoProvider.OperationCallback() {

            @Override
            public void onItemClicked(int pos, Memo memo) {
                // When the limit dialog is shown, the memo is not opened.
                if (VipUtils.needShowOpenVip()) {
                    VipUtils.showVipLimitDialog(pm, mActivity);
                } else {
                    MemoActivity.start(mActivity, memo.getId());
                }
            }

            @Override
            public void onItemCopyClicked(int pos, Memo memo) {
                if (VipUtils.needShowOpenVip()) {
                    VipUtils.showVipLimitDialog(pm, mActivity);
                }
                else {
                    try {
                        ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Stored content is HTML, and Html.fromHtml turns it into plain text
                        // before copying.
                        ClipData clipData = ClipData.newPlainText("text", Html.fromHtml(memo.getMContent()));
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(mActivity, "复制成功", Toast.LENGTH_SHORT).show();
                        // Closing happens only after a successful copy; if anything throws, the
                        // trace is printed and the window stays open.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        multiTypeAdapter.register(Memo.class, provider);
        multiTypeAdapter.setItems(items);
        srvMemos.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_configure_widget);
        }
        getDatas(like);

        // Tapping this layout closes the window through the overridden finish, which plays the
        // exit animation.
        findViewById(R.id.attachment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        SearchView searchView = (SearchView)findViewById(R.id.sv_memo);
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(getString(R.string.search_note));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit without doing anything more, because
                // filtering already happens on every text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Re-queries on every keystroke; for example "abc" becomes "%abc%" before the HTML
                // wrapping.
                getDatas(Html.toHtml(new SpannableString("%" + newText + "%")));
                return true;
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VipUtils.needShowOpenVip()) {
                    VipUtils.showVipLimitDialog(pm, mActivity);
                } else {
                    // Passes -1 instead of the id of a stored memo, unlike the item click.
                    MemoActivity.start(mActivity, -1L);
                }

            }
        });
    }

    private void initTheme() {
        ThemeUtils.Theme theme = ThemeUtils.Theme.mapValueToTheme(pm.getTheme());
        ThemeUtils.changTheme(this, theme);
    }

    /**
     * Subscribes to the query and replaces the list contents on each emitted result. A null result
     * leaves the current list in place, and errors are ignored, so a failed query keeps showing
     * the old items.
     */
    private void getDatas(String content){
        DBManager.getInstance().getAllMemo(content).subscribe(new Observer<List<Memo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<Memo> memos) {
                if (memos != null) {
                    items.clear();
                    items.addAll(memos);
                    multiTypeAdapter.notifyDataSetChanged();
                }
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void finish() {
        // Every close path (close icon, outside layout, successful copy) goes through here, so
        // they all get the slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.no_slide_anim, R.anim.out_float_push_left_to_right);
    }

    @Subscribe
    public void onMemoChangeEvent(EventMemoChange event) {
        getDatas(like);
    }
}
