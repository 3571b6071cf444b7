/*
 * Shows the saved memos as a two-column staggered grid loaded from the database, and hangs the
 * home screen's other behaviour off that list. onCreate wires the views, adds one to a stored open
 * counter, and uses that counter to pick the refresh delay, the rating prompt, the ad flags, the
 * red badge and the voice-input hint. Every change to the data (search text, batch delete or
 * merge, a voice result, a memo-change event) reloads the list through getDatas, which refills the
 * one list instance the adapter holds. Long-pressing a memo enters an action mode for batch delete
 * or merge, and long-pressing the add button leads through an audio permission dialog to a speech
 * dialog whose text becomes a new memo. Launches from a push are routed in processIntent.
 */
package com.mibenia.duang;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.ChainRecogListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DigitalDialogInput;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mibenia.duang.adapter.MemoAdapter;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.NoteGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventMemoChange;
import com.mibenia.duang.event.EventThemeChange;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.push.MiPushMessageInfo;
import com.mibenia.duang.ui.decday.DecDayListActivity;
import com.mibenia.duang.ui.main.TabMainActivity;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.view.CustomRecyclerScrollViewListener;
import com.mibenia.duang.view.MaterialDialog;
import com.mibenia.duang.view.MoreFuncHeader;
import com.mibenia.duang.view.SpacesItemDecoration;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the adapter's long-press and select callbacks, so the adapter can start the selection
 * action mode here and report each change in how many memos are selected.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MemoAdapter.OnItemLongPressedLisener, MemoAdapter.OnItemSelectLisener {
    public static final String LogTag = "MainActivity Log";
    /**
     * Set to this activity in onCreate, after processIntent has run, and used for the adapter,
     * toasts and dialogs.
     */
    private Context mContext;

    private RecyclerView rvMemos;       //Main 的主要ReccyclerView
    private ImageView ivRed;
    private FloatingActionButton fabAdd; //添加按钮

    private CustomRecyclerScrollViewListener customRecyclerScrollViewListener;

    private MaterialDialog deleteMemoDialog; //批量删除的确认对话框
    private MaterialDialog mergeMemoDialog;  //批量合并的确认对话框
    private MaterialDialog rateTipDialog;   //评分好评
    private Menu mContextMenu;

    private PreferenceManager pm;           //配置文件管理器
    private MemoAdapter mMemosAdapter;      //Memo适配器
    private List<Memo> memoList;    //Memo的数据集合

    /**
     * The match-all pattern "%%", passed through Html.toHtml in the same way the search box builds
     * its patterns, so the default query and a search reach getAllMemo in one form.
     */
    private String like = Html.toHtml(new SpannableString("%%"));   //模糊查询
    private ActionMode mActionMode;
    private boolean isInActionMode = false;
    private boolean isInSearchMode = false;

    /**
     * Started in onCreate and cancelled in onDestroy, so its onFinish cannot open the rating
     * dialog after the activity is gone.
     */
    private CountDownTimer rateCounDownTimer;

    /**
     * How long the pull-down header stays open before finishRefresh closes it. onCreate sets this
     * from the open counter.
     */
    private int refreshDelay = 5000; //刷新延迟

    private SmartRefreshLayout refreshLayout;

    /**
     * Delegates with null extras. Like the two-argument form, it opens TabMainActivity.
     */
    public static void start(Context context) {
        start(context, null);
    }

    /** Opens the main screen with these extras, such as a push's, which TabMainActivity reads. */
    public static void start(Context context, Bundle extras) {
        IntentUtil.startActivity(context, TabMainActivity.class, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        pm = new PreferenceManager(this);
        // Handles a launch from a push before any view exists. It only reads extras and may start
        // another activity, so it needs nothing set up below.
        processIntent(getIntent());
        mContext = this;
        rvMemos = (RecyclerView) findViewById(R.id.rv_memos);
        fabAdd = (FloatingActionButton) findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemoActivity.start(mContext, -1L);
            }
        });

        // The adapter is given this same instance. getDatas therefore clears and refills it in
        // place and never assigns a new list.
        memoList = new ArrayList<>();   //初始化Memo列表
        //初始化Memo 的Adapter
        mMemosAdapter = new MemoAdapter(mContext, memoList, this, this);
        //使用瀑布流布局
        rvMemos.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        //设置基础间距
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // The 4 dp gap converted to pixels and truncated by the int cast; for example, at a
        // density of 3.0 it becomes 12 px.
        rvMemos.addItemDecoration(new SpacesItemDecoration(space));
        rvMemos.setAdapter(mMemosAdapter);  //设置Adapter

        // The base listener decides from scrolling when to call these; each one maps only to the
        // add button's slide animation.
        customRecyclerScrollViewListener = new CustomRecyclerScrollViewListener() {
            @Override
            public void show() {
                showFab();

            }

            @Override
            public void hide() {
                hideFab();
            }
        };

        rvMemos.addOnScrollListener(customRecyclerScrollViewListener);
        // Reads the counter before it is incremented below. A stored count of 9 gives 60000 ms
        // (and the counter then becomes 10); the next launch reads 10 and gets 5000 ms.
        if (pm.getOpenTimes() < 10) {
            refreshDelay = 60000;
        } else {
            refreshDelay = 5000;
        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // Pulling down reloads no data. It only reveals the MoreFuncHeader shortcuts, and the
        // header closes itself after refreshDelay.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshLayout.finishRefresh();

                    }
                }, refreshDelay);


            }
        });
        // Each shortcut opens its screen and closes the header 1.5 s later, so the header is
        // collapsed when the user comes back.
        MoreFuncHeader moreFuncHeader = new MoreFuncHeader(this);
        moreFuncHeader.setOperationListener(new MoreFuncHeader.OperationListener() {
            @Override
            public void gotoTodo() {
                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1500);
                IntentUtil.startActivity(MainActivity.this, TodoMainActivity.class, null);
            }

            @Override
            public void gotoNote() {

                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1500);
                ArrayList<NoteGroup> noteGroups = DBManager.getInstance().getNoteGroups();
                // With no note group in the database, a default group is created and its list
                // opened by the row id that the insert returns; otherwise the first group returned
                // is opened.
                if (noteGroups.size() == 0) {
                    NoteGroup noteGroup = new NoteGroup();
                    noteGroup.title = "默认";
                    noteGroup.bgColor = "#f4b46f";
                    noteGroup.createDate = StringUtil.converToString(new Date());
                    long l = DBManager.getInstance().insertNoteGroup(noteGroup);
                    NoteListActivity.start(MainActivity.this, l);
                } else {
                    NoteListActivity.start(MainActivity.this, noteGroups.get(0).id);
                }

            }

            @Override
            public void gotoDecDay() {

                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1500);
                IntentUtil.startActivity(MainActivity.this, DecDayListActivity.class, null);

            }
        });
        refreshLayout.setRefreshHeader(moreFuncHeader);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
        }


        // Incremented on every onCreate, so a recreated activity also counts as an open. All the
        // counter checks below see the new value.
        pm.setOpenTimes(pm.getOpenTimes() + 1);
        // Waits 3 s and ignores the ticks. The prompt shows when the count is a multiple of 5
        // below 300, so on 5, 10, up to 295; choosing to rate sets the count to 300, which ends
        // the prompts.
        rateCounDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                //前300次每隔5次打开app就显示好评提示对话框

                if (pm.getOpenTimes() < 300 && pm.getOpenTimes() % 5 == 0) {
                    showRateDialog();
                }
            }
        };
        rateCounDownTimer.start();




        // When ads are allowed, both remote flags turn on only after more than five opens (a count
        // of 6 gives true, 5 gives false). When ads are not allowed, both are forced off.
        if (pm.getAdOpen()) {
            if (pm.getOpenTimes() > 5) {
                pm.setRemoteAdOpen(true);
            } else {
                pm.setRemoteAdOpen(false);
            }
            if (pm.getOpenTimes() > 5) {
                pm.setRemoteCpAdOpen(true);
            } else {
                pm.setRemoteCpAdOpen(false);
            }


        } else {
            pm.setRemoteAdOpen(false);
            pm.setRemoteCpAdOpen(false);
        }

        // Registered here and unregistered in onDestroy; onEvent and onMemoChangeEvent receive the
        // posted events.
        EventBus.getDefault().register(this);
        // Until the privacy statement is accepted it is shown on each launch, and the permission
        // dialog is skipped. Accepting only stores the flag, so the permission dialog first
        // appears on a later onCreate.
        if (pm.getIsShowPrivacy()) {
            grandPermission();
        } else {
            showPrivacyStatement();
        }

        PackageManager pmm = getPackageManager();
        try {
            PackageInfo packageInfo = pmm.getPackageInfo(getPackageName(), 0);
            int currentVersionCode = packageInfo.versionCode;
            // Starts the update service only when the installed version code is higher than the
            // stored one, then stores the new code, so the service runs once per upgrade. A lookup
            // failure for this package's own info is only logged.
            if (pm.getVersionCode() < currentVersionCode) {
                Intent updateIntent = IntentUtil.getServieIntent("com.mibenia.memo.ACTION_UPDATE", this);

                startService(updateIntent);
                pm.setVersionCode(currentVersionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ivRed = (ImageView) findViewById(R.id.iv_red);
        // A tap records the click for good, which keeps showFab from showing the badge again, then
        // opens a web page in whatever app handles the view intent.
        ivRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pm.setIsRedClick(true);
                Uri uri = Uri.parse("https://mp.weixin.qq.com/s/s3b611oIrJhJra5AtroZAg");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        fabAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the add button starts voice input through the audio permission
                // flow, and returns true so no normal click follows.
                grandAudioPermission();
                return true;
            }
        });

        // The badge shows only while it has never been tapped and after more than three opens. The
        // check below then forces it visible on every 20th open (a count of 40, say) even after a
        // tap.
        if (!pm.getIsRedClick() && pm.getOpenTimes() > 3) {
            ivRed.setVisibility(View.VISIBLE);
        } else {
            ivRed.setVisibility(View.GONE);

        }
        if (pm.getOpenTimes() % 20 == 0) {
            ivRed.setVisibility(View.VISIBLE);
        }

        // The voice-input hint shows once, from the third open on. It is posted 300 ms later, and
        // clearing the flag there stops it from repeating.
        if (pm.getOpenTimes() >= 3 && pm.getFirstHasArs()) {
            UiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAsrGuideDialog();
                    pm.setFirstHasArs(false);
                }
            }, 300);
        }

        // First load with the match-all pattern, so every memo is listed.
        getDatas(like);


        // On early launches the header opens on its own after 50 ms to show the shortcuts. That
        // triggers onRefresh, so it closes after the 60 s delay set above.
        if (pm.getOpenTimes() < 10) {
            refreshLayout.autoRefresh(50);
        }

    }

    /**
     * Does anything only on API 23 and later, and only until the flag is set. Closing the dialog
     * sets the flag; requesting permissions does not, so after a request the dialog appears again
     * on the next launch.
     */
    private void grandPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!pm.getIsShowPermission()) {
                new PermissionsDialog(this, PermissionsDialog.getDefaultRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {
                    @Override
                    public void onClickClose() {
                        pm.setIsShowPermission(true);

                    }

                    @Override
                    public void onRequestPermission(List<PermissionInfo> list) {
                        PermissionsManager.processChoosePermissions(MainActivity.this, list, new SimplePermissionsResultCallBack());
                    }

                    @Override
                    public void onNoNeedShow() {

                    }
                }).show();


            }
        }
    }

    /**
     * Asks for the voice permission list on API 23 and later, then starts recognition after a
     * grant, or at once when the dialog reports there is nothing to ask.
     */
    private void grandAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            new PermissionsDialog(this, PermissionsDialog.getVoiceRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {
                @Override
                public void onClickClose() {

                }

                @Override
                public void onRequestPermission(List<PermissionInfo> list) {
                    PermissionsManager.processChoosePermissions(MainActivity.this, list, new SimplePermissionsResultCallBack() {
                        @Override
                        public void onGrantedSuccess() {
                            //开始语音识别
                            start();
                        }
                    });
                }

                @Override
                public void onNoNeedShow() {
                    //开始语音识别
                    start();
                }
            }).show();


        }
    }

    /**
     * 展示隐私声明
     */
    private void showPrivacyStatement() {
        // Loads the statement from the app's assets into a WebView inside a dialog that neither
        // Back nor an outside touch can cancel. Only the positive button closes it and records
        // acceptance.
        View customeView = getLayoutInflater().inflate(R.layout.layout_privacy_statement, null);
        WebView webView = (WebView) customeView.findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/miaoji_privacy.html");
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .customView(customeView, true)
                .title("《用户隐私声明》")
                .positiveText("已阅读")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        pm.setIsShowPrivacy(true);
                    }
                }).canceledOnTouchOutside(false).cancelable(false).show();
    }

    /**
     * 获取数据
     */
    private void getDatas(String likeExpr) {
        // Each list that the database observable emits replaces the whole adapter list in place. A
        // null emission is ignored, and errors are dropped, leaving the old contents on screen.
        DBManager.getInstance().getAllMemo(likeExpr)
                .subscribe(new Observer<List<Memo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Memo> list) {
                        if (list != null) {
                            memoList.clear();
                            memoList.addAll(list);
                            mMemosAdapter.notifyDataSetChanged();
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
    public void onBackPressed() {
        // Back first leaves the adapter's selection mode; only outside that mode does it close the
        // activity.
        if (mMemosAdapter.getCheckMode()) {
            mMemosAdapter.setCheckMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens settings for its own item, but returns true for every item, so no menu selection
        // reaches the default handling.
        if (item.getItemId() == R.id.menu_setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
        return true;
    }

    private void showRateDialog() {
        // Built once and reused on later calls. The positive button opens this package's store
        // page; if no app can handle that, it shows a toast instead, and either way it sets the
        // counter to 300.
        if (rateTipDialog == null) {
            rateTipDialog = new MaterialDialog(this);
            rateTipDialog.setTitle("赞一个")
                    .setMessage("感谢你的支持，如果觉得《秒记记事》好用的话，去给个好评吧！")
                    .setPositiveButton("给好评", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = Uri
                                    .parse("market://details?id="
                                            + mContext.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext,
                                        R.string.can_not_open_market,
                                        Toast.LENGTH_SHORT).show();
                            }
                            pm.setOpenTimes(300);
                            rateTipDialog.dismiss();
                        }
                    })
                    .setNegativeButton("下次吧", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rateTipDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            rateTipDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
    }

    private void showAsrGuideDialog() {
        // The negative button opens DonateActivity before dismissing; the positive button only
        // dismisses.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title("小提示")
                .content("看到底下那个圆圆的按钮没？点击可以添加笔记、然后我又手贱加了长按语音输入功能（语音识别很贵，大家悠着点用，不然我泡面都吃不起了。）")
                .positiveText("知道啦")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).negativeText("打赏一碗泡面")
                .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                        IntentUtil.startActivity(MainActivity.this,DonateActivity.class,null);
                        dialog.dismiss();
                    }
                })
                .show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent so it can time each visit to this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer may not have fired yet. Cancelling it keeps a rating dialog from being shown
        // on a destroyed activity, and the unregister matches the register in onCreate.
        if (rateCounDownTimer != null) {
            rateCounDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    // 搜索控件
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint(getString(R.string.search_note));
        // Each keystroke reruns the query with the text wrapped in wildcards, so "abc" becomes
        // "%abc%" before Html.toHtml. Submitting does nothing more and is just consumed.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //按输入内容模糊搜索笔记
                String likeExpr = Html.toHtml(new SpannableString("%" + newText + "%"));
                getDatas(likeExpr);
                return true;
            }


        });

        // Expanding search hides the add button and sets isInSearchMode, so scrolling cannot bring
        // the button back. Collapsing clears the flag, shows the button and reloads the full list.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                isInSearchMode = true;
                hideFab();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                isInSearchMode = false;
                showFab();


                getDatas(like);
                return true;
            }
        });

        return true;
    }

    /**
     * Drives the contextual bar for batch actions. Ending the mode by any route turns off the
     * adapter's selection mode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after
        // onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Keeps the contextual menu, and returns false because the menu is not changed here.
            mContextMenu = menu;
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.delete) {
                deleteNotes();
            } else if (itemId == R.id.merge) {
                mergeNotes();
            }
            // Returning false leaves the action mode open. The confirmation dialogs finish it only
            // after the user confirms.
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mMemosAdapter.setCheckMode(false);
        }
    };

    /**
     * 删除所有选中的笔记
     */
    private void deleteNotes() {
        // With nothing selected it shows a toast and no dialog.
        if (mMemosAdapter.getSelectedCount() == 0) {
            Toast.makeText(mContext, R.string.delete_select_nothing,
                    Toast.LENGTH_SHORT).show();
        } else {
            showDeleteDialog();

        }
    }

    /**
     * 合并所有笔记
     */
    private void mergeNotes() {
        // Merging needs at least two selected memos; with one or none it shows a toast instead.
        if (mMemosAdapter.getSelectedCount() <= 1) {
            Toast.makeText(mContext, R.string.merge_select_nothing,
                    Toast.LENGTH_SHORT).show();
        } else {
            showMergeDialog();
        }
    }

    /**
     * 显示合并所有笔记对话框
     */
    private void showMergeDialog() {
        // Built once and reused. On OK the adapter merges and leaves selection mode; the action
        // mode is finished, the button shown and the list reloaded only when an action mode
        // exists, while the success toast shows in every case.
        if (mergeMemoDialog == null) {
            mergeMemoDialog = new MaterialDialog(this);
            mergeMemoDialog
                    .setTitle("提示")
                    .setMessage(R.string.merge_select_item)
                    .setPositiveButton(android.R.string.ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //合并笔记
                                    mMemosAdapter.mergeSelectedMeos();
                                    mMemosAdapter.setCheckMode(false);
                                    if (mActionMode != null) {
                                        mActionMode.finish();
                                        showFab();
                                        getDatas(like);
                                    }
                                    mergeMemoDialog.dismiss();
                                    Toast.makeText(mContext,
                                            R.string.merge_success,
                                            Toast.LENGTH_SHORT).show();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mergeMemoDialog.dismiss();
                                }
                            }).show();
        } else {
            mergeMemoDialog.show();
        }
    }

    /**
     * 进入多选模式
     */
    @Override
    public void startActionMode() {
        // Kept so the selection count can be written to its title and the dialogs can finish it.
        mActionMode = startSupportActionMode(mActionModeCallback);
    }

    /**
     * 更新已选笔记数
     */
    public void updateActionMode() {
        // Needs mActionMode to be set, which holds when the adapter reports selections only after
        // it has called startActionMode.
        mActionMode.setTitle(mContext.getString(R.string.selected_one_count,
                mMemosAdapter.getSelectedCount()));
    }

    /**
     * 选中一条笔记回调
     */
    @Override
    public void onSelect() {
        updateActionMode();

    }

    /**
     * 取消选中一条笔记回调
     */
    @Override
    public void onCancelSelect() {
        updateActionMode();
    }


    /**
     * 显示删除所有笔记对话框
     */
    private void showDeleteDialog() {
        // Built once and reused. On OK the adapter deletes the selection and leaves selection
        // mode, the action mode is finished if present, and the list is always reloaded.
        if (deleteMemoDialog == null) {
            deleteMemoDialog = new MaterialDialog(this);
            deleteMemoDialog
                    .setTitle("提示")
                    .setMessage(R.string.delete_select_item)
                    .setPositiveButton(android.R.string.ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //删除笔记
                                    mMemosAdapter.deleteSelectedMemos();
                                    mMemosAdapter.setCheckMode(false);
                                    if (mActionMode != null) {
                                        mActionMode.finish();
                                    }
                                    deleteMemoDialog.dismiss();
                                    //刷新主页
                                    getDatas(like);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteMemoDialog.dismiss();
                                }
                            }).show();
        } else {
            deleteMemoDialog.show();
        }
    }

    /**
     * 当配置改变时如字体大小、主题颜色的改变，做出相应的改变
     */

    @Subscribe
    public void onEvent(EventThemeChange event) {
        reload(false);
    }


    @Subscribe
    public void onMemoChangeEvent(EventMemoChange event) {
        if (pm.getRemoteCpAdOpen()) {
            pm.getOpenTimes();
        }
        // Any memo change posted elsewhere reloads with the match-all pattern, whatever text the
        // search box currently shows.
        getDatas(like);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is stored first because processIntent reads the push payload from
        // getIntent(), not from its argument.
        setIntent(intent);
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        Intent fromIntent = new Intent(intent);

        // Only the push flag is read from the copy; any launch without it returns at once.
        boolean isFromMiPush = fromIntent.getBooleanExtra("from_mipush", false);
        if (!isFromMiPush) {
            return;
        }
        MiPushMessageInfo messageInfo = (MiPushMessageInfo) (getIntent()
                .getSerializableExtra("push_message_info"));
        if (messageInfo != null) {
            // Type 0 opens WebViewActivity with the url and title as extras, type 1 opens the url
            // through ACTION_VIEW, and any other type is ignored.
            switch (messageInfo.pushType) {
                case 0: {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", messageInfo.pushUrl);
                    bundle.putString("title", messageInfo.pushTitle);
                    Intent intentWebView = new Intent(this,
                            WebViewActivity.class);
                    intentWebView.putExtras(bundle);
                    startActivity(intentWebView);
                    break;
                }
                case 1: {
                    Intent intentUri = new Intent();
                    intentUri.setAction(Intent.ACTION_VIEW);
                    intentUri.setData(Uri.parse(messageInfo.pushUrl));
                    startActivity(intentUri);
                    break;
                }
            }
        }
    }

    /**
     * 隐藏Fab
     */
    private void hideFab() {
        ivRed.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fabAdd
                .getLayoutParams();
        // Slides the button down by its own height plus its bottom margin, which moves it fully
        // below its resting place, and hides the badge with it.
        int marginBottom = layoutParams.bottomMargin;
        ViewPropertyAnimator.animate(fabAdd)
                .translationY(fabAdd.getHeight() + marginBottom)
                .setInterpolator(new AccelerateInterpolator(2.0f)).start();

    }

    /**
     * 展示Fab
     */
    private void showFab() {
        // The badge comes back only under the same condition used in onCreate. The button is not
        // brought back while search mode is on.
        if (!pm.getIsRedClick() && pm.getOpenTimes() > 3) {
            ivRed.setVisibility(View.VISIBLE);
        }

        if (!isInActionMode && !isInSearchMode) {
            ViewPropertyAnimator.animate(fabAdd).translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2.0f)).start();
        }
    }

    ///----------------语音识别


    protected MyRecognizer myRecognizer;
    /**
     * True from launching the speech dialog until its result arrives, and checked before the
     * recognizer is released.
     */
    protected boolean running = false;
    private ChainRecogListener chainRecogListener;
    private DigitalDialogInput input;


    protected void start() {
        // A fresh recognizer is built on each start. Volume data is turned off and the endpoint
        // timeout set to 0, and the input is handed to the dialog class before the dialog is
        // launched with request code 2. A RuntimeException is only logged, and then nothing is
        // launched.
        try {
            initAsr();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("accept-audio-volume", false);
            params.put("vad.endpoint-timeout", 0);
            input = new DigitalDialogInput(myRecognizer, chainRecogListener, params);
            BaiduASRDigitalDialog.setInput(input);
            Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
            running = true;
            startActivityForResult(intent, 2);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    private void initAsr() {
        // The recognizer's events reach a chain listener that holds one status listener; the
        // status listeners get null rather than a handler.
        MessageStatusRecogListener initListener = new MessageStatusRecogListener(null);
        myRecognizer = new MyRecognizer(this, initListener);
        chainRecogListener = new ChainRecogListener();
        //语音事件回调
        chainRecogListener.addListener(new MessageStatusRecogListener(null));
        myRecognizer.setEventListener(chainRecogListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, so the release below runs for any result that comes back while a
        // recognizer exists. For example, results ["buy milk", "by milk"] keep the first: "buy
        // milk\n\n" is stored as HTML with a cursor position of 10, then the list is reloaded.
        running = false;
        if (requestCode == 2) {
            String bestResult = "";
            if (resultCode == RESULT_OK) {
                ArrayList list = data.getStringArrayListExtra("results");
                if (null != list && list.size() > 0) {
                    bestResult += list.get(0);
                }
            }
            // Nothing is saved when the dialog was cancelled or returned an empty list or an empty
            // first result.
            if (!TextUtils.isEmpty(bestResult)) {
                bestResult += "\n\n";
                SpannableString spannableString = new SpannableString(bestResult);
                Memo memo = new Memo();
                memo.setMContent(Html.toHtml(spannableString));
                memo.setMCursorPosition(bestResult.length());
                DBManager.getInstance().insertMemo(memo);
                getDatas(like);
            }


        }
        //结束识别，释放识别器
        if (!running && myRecognizer != null) {
            try {
                myRecognizer.release();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
