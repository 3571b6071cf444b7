/*
 * Shows memos in a two-column staggered grid loaded from DBManager through an Observable, and
 * swaps in an empty-state text when nothing is found. The like field holds the current search
 * filter: initData, loadAll, search and an added memo set it, then getDatas reloads from it. The
 * adapter's long-press and selection callbacks post EventMemoActionMode events that the host turns
 * into a toolbar action mode, whose delete and merge items call deleteNotes and mergeNotes here;
 * both confirm through lazily built dialogs. EventBus also delivers EventAdd, which creates memos,
 * and EventMemoChange, which triggers a reload.
 */
package com.mibenia.duang.ui.main;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mibenia.duang.BaseLazyFragment;
import com.mibenia.duang.MemoActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.adapter.MemoAdapter;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventAdd;
import com.mibenia.duang.event.EventMemoActionMode;
import com.mibenia.duang.event.EventMemoChange;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.view.MaterialDialog;
import com.mibenia.duang.view.SpacesItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as both the long-press and the selection listener for its own adapter.
 */
public class MemoMainFragment extends BaseLazyFragment implements MemoAdapter.OnItemLongPressedLisener, MemoAdapter.OnItemSelectLisener {


    /**
     * The same list object is handed to the adapter, so refreshes change it in place with clear
     * and addAll rather than replacing it.
     */
    private List<Memo> memoList;
    private MemoAdapter mMemosAdapter;
    private RecyclerView rvMemos;
    private TextView tvEmpty;
    private SmartRefreshLayout refreshLayout;
    /**
     * Makes the layout animation play only on the first data load.
     */
    private boolean needAnimation = true;
    /**
     * Current search pattern; an empty string means load everything.
     */
    private String like = "";
    /**
     * Each dialog is built on first use and shown again afterwards, keeping its listeners.
     */
    private MaterialDialog deleteMemoDialog, mergeMemoDialog;

    public MemoMainFragment() {
    }


    public static MemoMainFragment newInstance() {
        Logger.e("MemoMainFragment", "newInstance");
        Bundle args = new Bundle();
        MemoMainFragment fragment = new MemoMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Paired with the unregister in onDestroy.
     */
    @Override
    public void onBeforeInit() {
        EventBus.getDefault().register(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_memo_main;
    }

    @Override
    public void initView() {

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        rvMemos = (RecyclerView) findViewById(R.id.rv_memos);
        memoList = new ArrayList<>();
        // This fragment is passed twice, as the long-press listener and the selection listener.
        mMemosAdapter = new MemoAdapter(getActivity(), memoList, this, this);
        rvMemos.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // 4dp is converted to pixels for the current screen; at a density of 2.0 the spacing is
        // 8px.
        SpacesItemDecoration decoration = new SpacesItemDecoration((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        rvMemos.addItemDecoration(decoration);
        LayoutAnimationController animationController = AnimationUtils
                .loadLayoutAnimation(mContext, R.anim.layout_animation_from_bottom);
        // The animation is only attached here; getDatas schedules it after the first load.
        rvMemos.setLayoutAnimation(animationController);
        rvMemos.setAdapter(mMemosAdapter);

        tvEmpty = (TextView) findViewById(R.id.tv_empty_tip);
    }

    @Override
    public void initData() {
        // Each data initialisation starts from an unfiltered list.
        like = "";
        getDatas();
    }


    private void getDatas() {
        Observable<List<Memo>> listObservable;
        // An empty filter queries all memos; otherwise the filtered query receives the stored
        // pattern as-is.
        if (TextUtils.isEmpty(like)) {
            listObservable = DBManager.getInstance().getAllMemo();
        } else {
            listObservable = DBManager.getInstance().getAllMemo(like);
        }
        listObservable.subscribe(new Observer<List<Memo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<Memo> items) {
                // A null result leaves the previous contents in place, but the empty-state check
                // below still runs.
                if (items != null) {
                    memoList.clear();
                    memoList.addAll(items);

                    mMemosAdapter.notifyDataSetChanged();
                }

                // Either the empty text or the refresh layout holding the grid is visible, never
                // both.
                if (memoList.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }

                if (needAnimation) {
                    needAnimation = false;
                    rvMemos.scheduleLayoutAnimation();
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


    public void deleteNotes() {
        // Delete needs at least one selected memo.
        if (mMemosAdapter.getSelectedCount() == 0) {
            Toast.makeText(mActivity, R.string.delete_select_nothing, Toast.LENGTH_SHORT).show();
        } else {
            showDeleteDialog();
        }
    }

    public void mergeNotes() {
        // Merge needs at least two; with exactly one selected the toast is shown and no dialog
        // opens.
        if (mMemosAdapter.getSelectedCount() <= 1) {
            Toast.makeText(mActivity, R.string.merge_select_nothing, Toast.LENGTH_SHORT).show();
        } else {
            showMergeDialog();
        }
    }

    public void search(String query) {
        // The pattern is kept, so later reloads after delete, merge or a memo change stay
        // filtered.
        like = query;
        getDatas();
    }

    public void loadAll() {
        like = "";
        getDatas();
    }

    public void changeCheckMode() {
        mMemosAdapter.setCheckMode(false);
    }


    private void showDeleteDialog() {

        if (deleteMemoDialog == null) {
            deleteMemoDialog = new MaterialDialog(mActivity);
            deleteMemoDialog.setTitle("提示")
                    .setMessage(R.string.delete_select_item)
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes, leaves check mode, asks the host to end the action mode,
                            // closes the dialog and then reloads the list.
                            mMemosAdapter.deleteSelectedMemos();
                            mMemosAdapter.setCheckMode(false);
                            // Posts a type 1 event; the host finishes its action mode, whose
                            // destroy callback calls changeCheckMode as well.
                            endActionMode();
                            deleteMemoDialog.dismiss();
                            getDatas();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMemoDialog.dismiss();
                        }
                    }).show();
        } else {
            deleteMemoDialog.show();
        }

    }

    private void showMergeDialog() {

        if (mergeMemoDialog == null) {
            mergeMemoDialog = new MaterialDialog(mActivity);
            mergeMemoDialog.setTitle("提示")
                    .setMessage(R.string.merge_select_item)
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same sequence as delete, then confirms the merge with a toast.
                            mMemosAdapter.mergeSelectedMeos();
                            mMemosAdapter.setCheckMode(false);
                            endActionMode();
                            getDatas();
                            mergeMemoDialog.dismiss();
                            Toast.makeText(mActivity, R.string.merge_success, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mergeMemoDialog.dismiss();
                        }
                    }).show();
        } else {
            mergeMemoDialog.show();
        }

    }


    @Override
    public void startActionMode() {
        EventBus.getDefault().post(new EventMemoActionMode(0, ""));
    }

    public void updateActionMode() {
        // A type 2 event retitles the action mode with the adapter's current selected count.
        EventBus.getDefault().post(new EventMemoActionMode(2, mActivity.getString(R.string.selected_one_count, mMemosAdapter.getSelectedCount())));
    }

    public void endActionMode() {
        EventBus.getDefault().post(new EventMemoActionMode(1, ""));
    }


    /**
     * Selecting and deselecting both refresh the count in the action mode title.
     */
    @Override
    public void onSelect() {
        updateActionMode();
    }

    @Override
    public void onCancelSelect() {
        updateActionMode();
    }


    @Subscribe
    public void onEvent(EventAdd event) {
        if (!isInit()) {
            return;
        }
        // Only type 0 is handled. Empty content opens the editor with -1L; otherwise two newlines
        // are appended, the text is stored as HTML and the cursor is set to the padded length, so
        // "hi" becomes "hi\n\n" with a cursor position of 4.
        if (event.type == 0) {
            if (TextUtils.isEmpty(event.content)) {
                MemoActivity.start(mActivity, -1L);
            } else {
                event.content += "\n\n";
                Spanned spanned = new SpannableString(event.content);
                Memo memo = new Memo();
                memo.setMContent(Html.toHtml(spanned));
                memo.setMCursorPosition(event.content.length());
                DBManager.getInstance().insertMemo(memo);
                // After the insert, a size change is announced, the filter is cleared and the list
                // is reloaded so the new memo appears.
                EventBus.getDefault().post(new EventSizeChange(0));
                like = "";
                getDatas();
                ToastUtils.showToast(mActivity, "记事添加成功");
            }

        }

    }

    @Subscribe
    public void onMemoChangeEvent(EventMemoChange event) {

        // Reloads with the current filter, and only once the fragment has been initialised.
        if (isInit()) {
            getDatas();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
