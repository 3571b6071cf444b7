package com.mibenia.duang.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.mibenia.duang.BaseApplication;
import com.mibenia.duang.BaseNoActionBarActivity;
import com.mibenia.duang.MainActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.WebViewActivity;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class GuideActivity extends BaseNoActionBarActivity {
    /**
     * Holds the seeding subscription so onDestroy can dispose it when the activity goes away.
     */
    private CompositeDisposable compositeDisposable;

    private ViewPager mViewPager;
    /**
     * Page sources in pager order. Its size also sets the page count, the offscreen limit, the
     * indicator dot count and which index counts as the last page.
     */
    private List<String> mTitleDataList;
    /**
     * Becomes true only when seeding finishes, fails or is not needed. nextStep checks it, so the
     * start button does nothing before then.
     */
    private boolean isInitComplite = false;

    private TextView tvOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because Android only accepts window
        // features before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();

        setContentView(R.layout.activity_guide);
        mTitleDataList = new ArrayList<>();
        mTitleDataList.add("file:///android_asset/guide/img1.JPG");
        mTitleDataList.add("file:///android_asset/guide/img2.JPG");
        mTitleDataList.add("file:///android_asset/guide/img3.JPG");
        mTitleDataList.add("file:///android_asset/guide/img4.JPG");
        mTitleDataList.add("file:///android_asset/guide/img5.JPG");
        // Entry for the sixth, closing page. getItem returns GuidePageEndFragment at that index,
        // so this value is never loaded as an image.
        mTitleDataList.add("");

        mViewPager = findViewById(R.id.view_pager);
        // Passing the full count (6) keeps every page's fragment alive, so swiping back does not
        // rebuild pages or reload their images.
        mViewPager.setOffscreenPageLimit(mTitleDataList.size());  // 设置预加载的页面数量
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Indices 0 to 4 map to the five image entries. This bound is fixed, so it has to
                // change together with the list: with a sixth image added and the bound left at 4,
                // index 5 would show the end page instead of that image.
                if (position <= 4) {
                    return GuidePageFragment.newInstance(mTitleDataList.get(position));
                } else {
                    return GuidePageEndFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return mTitleDataList.size();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With six entries the last index is 5. The button is made visible there and is
                // not hidden again when the user swipes back.
                if (i == mTitleDataList.size() - 1) {
                    tvOpen.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Looked up after the page listener is registered. onPageSelected only runs on later page
        // changes, and by then tvOpen is already set.
        tvOpen = findViewById(R.id.tv_open);
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始使用
                grandPermission();
            }
        });

        MagicIndicator indicator = findViewById(R.id.magic_indicator);
        // The dot count equals the page count. Tapping a dot moves the pager, and
        // ViewPagerHelper.bind below makes pager scrolling drive the indicator.
        ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(this);
        scaleCircleNavigator.setCircleCount(mTitleDataList.size());
        scaleCircleNavigator.setNormalCircleColor(getResources().getColor(R.color.fun_color_blue));
        // Spacing and radii are given in dp and converted to pixels for this screen's density.
        scaleCircleNavigator.setCircleSpacing(DensityUtils.dp2px(this, 16));
        scaleCircleNavigator.setMinRadius(DensityUtils.dp2px(this, 4));
        scaleCircleNavigator.setMaxRadius(DensityUtils.dp2px(this, 6));
        scaleCircleNavigator.setSelectedCircleColor(getResources().getColor(R.color.pink));
        scaleCircleNavigator.setCircleClickListener(new ScaleCircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                mViewPager.setCurrentItem(index);
            }
        });
        indicator.setNavigator(scaleCircleNavigator);
        ViewPagerHelper.bind(indicator, mViewPager);

        // A stored true means consent was given on an earlier launch. The dialog is then skipped,
        // and the SDK is not initialised from here.
        if (pm.getIsShowPrivacy()) {
            initAppData();
        } else {
            showPrivacyStatement();
        }
    }

    /**
     * Only delegates to nextStep; no permission request happens here.
     */
    private void grandPermission() {
        nextStep();
    }

    private void nextStep() {
        // Does nothing while seeding is still running, so the user has to tap again after it
        // completes.
        if (isInitComplite) {
            MainActivity.start(GuideActivity.this);
            finish();
        }
    }

    private void showPrivacyStatement() {
        // Inflated with a null parent because the dialog hosts it as its custom view.
        View privacyView = getLayoutInflater().inflate(R.layout.layout_privacy_statement, null);
        TextView tvService = privacyView.findViewById(R.id.tv_service);
        TextView tvPrivacy = privacyView.findViewById(R.id.tv_privacy);
        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Both links open WebViewActivity on a local asset page, passing the page as the
                // url extra and the heading as the title extra.
                bundle.putString("url", "file:///android_asset/miaoji_service.html");
                bundle.putString("title", "用户服务协议");
                Intent intent = new Intent(GuideActivity.this, WebViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "file:///android_asset/miaoji_privacy.html");
                bundle.putString("title", "隐私政策");
                Intent intent = new Intent(GuideActivity.this, WebViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Neither the back key nor a touch outside can dismiss it, so the user has to pick one of
        // the two buttons.
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .customView(privacyView, false)
                .title("个人信息保护指引")
                .positiveText("同意").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The flag is saved before seeding, so a later launch skips this dialog
                        // even if seeding then fails.
                        pm.setIsShowPrivacy(true);
                        //初始化sdk
                        BaseApplication.getmInstance().initSdk();
                        initAppData();
                        dialog.dismiss();
                    }
                })
                .negativeText("不同意").onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining closes this dialog and opens a second confirmation instead of
                        // leaving at once.
                        dialog.dismiss();
                        showPrivacyReComfirm();
                    }
                })
                .canceledOnTouchOutside(false)
                .cancelable(false).show();
    }

    /**
     * Gives a second chance after a decline. Agreeing repeats the steps of the first dialog,
     * declining again closes the activity, and the neutral button opens the full statement again.
     */
    private void showPrivacyReComfirm() {
        new MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("您的信息仅用于为您提供服务，我们会坚决保障您的隐私信息安全。如果您仍不同意我们的用户协议和隐私政策，很遗憾我们将无法继续为您服务。")
                .positiveText("同意").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        pm.setIsShowPrivacy(true);
                        //初始化sdk
                        BaseApplication.getmInstance().initSdk();
                        initAppData();
                        dialog.dismiss();
                    }
                }).negativeText("不同意并退出").onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Finishing here leaves consent unset, so the next launch shows the
                        // statement again.
                        finish();
                    }
                }).neutralText("查看完整协议").onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showPrivacyStatement();
                    }
                }).cancelable(false).show();
    }

    /**
     * 首次使用时在后台写入引导数据（含assets下note.json中的笔记）。
     */
    private void initAppData() {

        // Seeding runs only when at least one of the two stored first-run flags is set; otherwise
        // the guide is ready at once.
        if (pm.getFirstUse() || pm.getFirstHasTodo()) {
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                    if (pm.getFirstUse()) {
                        initTODOData();
                        initData();
                    } else if (pm.getFirstHasTodo()) {
                        initTODOData();
                    }
                    // Both flags are cleared on the IO thread right after writing. A relaunch
                    // therefore does not seed twice, even if the activity is destroyed before
                    // onComplete reaches the main thread.
                    pm.setFirstUse(false);
                    pm.setFirstHasTodo(false);
                    e.onNext(0);
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registered so onDestroy can dispose it. Once it is disposed,
                            // onComplete and onError are not delivered, so isInitComplite stays
                            // false.
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Integer integer) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure still unlocks the start button and clears both flags.
                            // Seeding is not retried on the next launch, and any rows already
                            // written stay in the database.
                            isInitComplite = true;
                            pm.setFirstUse(false);
                            pm.setFirstHasTodo(false);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            pm.setFirstUse(false);
                            pm.setFirstHasTodo(false);
                            isInitComplite = true;
                        }
                    });
        } else {
            isInitComplite = true;
        }
    }

    /**
     * 补充工具使用项
     */
    private void initData() {
        Memo memo = new Memo();
        // Each memo body is stored as the HTML that Html.toHtml produces from plain text, with the
        // cursor position set to 0.
        SpannableString spannableString = new SpannableString("长按，可以对笔记进行批量删除、批量合并!\n\n");
        memo.setMContent(Html.toHtml(spannableString));
        memo.setMCursorPosition(0);
        // The attributes field holds a hex colour string for the memo.
        memo.setMAttributes("#ADA9D0");
        DBManager.getInstance().insertMemo(memo);

        //插入一条默认欢迎首页
        Memo newMemo = new Memo();
        newMemo.setMAttributes("#f2a2c5");
        SpannableString spannableStringLater = new SpannableString("欢迎使用秒记记事，这是一款功能强大的APP，无论你是记事、写日记、记待办还是灵感来了要写脑洞、感悟，都可以随手记录下来。\n\n");
        newMemo.setMContent(Html.toHtml(spannableStringLater));
        newMemo.setMCursorPosition(0);
        DBManager.getInstance().insertMemo(newMemo);
    }

    private void initTODOData() {
        Memo newMemo = new Memo();
        newMemo.setMAttributes("#F1D77E");
        SpannableString spannableStringLater = new SpannableString("更多隐藏功能等你发现~。\n\n");
        newMemo.setMContent(Html.toHtml(spannableStringLater));
        newMemo.setMCursorPosition(0);
        DBManager.getInstance().insertMemo(newMemo);

        //用户引导，写入数据库
        MemoTodoGroup todoGroup = new MemoTodoGroup();
        todoGroup.content = "收集箱";
        todoGroup.createDate = StringUtil.converToString(new Date());
        todoGroup.color = "#4CAF50";
        DBManager.getInstance().insertTodoGroup(todoGroup);

        todoGroup = new MemoTodoGroup();
        todoGroup.content = "操作引导";
        todoGroup.createDate = StringUtil.converToString(new Date());
        todoGroup.color = "#FF9800";
        long groupId2 = DBManager.getInstance().insertTodoGroup(todoGroup);

        MemoTodo todo = DBManager.getMemoTodo(groupId2, "左滑删除", 0, StringUtil.converToString(new Date()));
        DBManager.getInstance().insertTodo(todo);
        todo = DBManager.getMemoTodo(groupId2, "右滑计时", 0, StringUtil.converToString(new Date()));
        DBManager.getInstance().insertTodo(todo);
        todo = DBManager.getMemoTodo(groupId2, "按住右侧按钮拖动排序", 0, StringUtil.converToString(new Date()));
        DBManager.getInstance().insertTodo(todo);
        todo = DBManager.getMemoTodo(groupId2, "点击编辑", 0, StringUtil.converToString(new Date()));
        DBManager.getInstance().insertTodo(todo);
        todo = DBManager.getMemoTodo(groupId2, "点击左侧圆圈完成", 0, StringUtil.converToString(new Date()));
        DBManager.getInstance().insertTodo(todo);

        //用户引导，写入数据库
        todoGroup = new MemoTodoGroup();
        todoGroup.content = "购物清单";
        todoGroup.createDate = StringUtil.converToString(new Date());
        todoGroup.color = "#FF4081";
        long groupId3 = DBManager.getInstance().insertTodoGroup(todoGroup);

        todo = DBManager.getMemoTodo(groupId3, "洋葱", 0, StringUtil.converToString(new Date()));
        DBManager.getInstance().insertTodo(todo);
        todo = DBManager.getMemoTodo(groupId3, "西红柿", 0, StringUtil.converToString(new Date()));
        DBManager.getInstance().insertTodo(todo);
        todo = DBManager.getMemoTodo(groupId3, "土鸡蛋", 0, StringUtil.converToString(new Date()));
        DBManager.getInstance().insertTodo(todo);
        todo = DBManager.getMemoTodo(groupId3, "生菜", 0, StringUtil.converToString(new Date()));
        DBManager.getInstance().insertTodo(todo);

        // readAssets returns the whole file as a string. Gson maps its noteList and noteItemList
        // keys onto the NoteJson fields.
        String noteJson = readAssets(this, "note.json");
        Gson gson = new Gson();
        NoteJson json = gson.fromJson(noteJson, NoteJson.class);
        // Empty input gives a null result and a missing key gives a null list, so both are checked
        // before looping.
        if (json != null) {
            if (json.noteList != null) {
                for (Note note : json.noteList) {
                    DBManager.getInstance().insertNote(note, true);
                }
            }
            if (json.noteItemList != null) {
                for (NoteItem item : json.noteItemList) {
                    DBManager.getInstance().insertNoteItem(item, true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the seeding result from being delivered to an activity that is already gone.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Returns null for a null or empty name. Otherwise it reads as many bytes as available()
     * reports, in a single read, and decodes them with the platform default charset.
     */
    public String readAssets(Context context, String filename) {
        if (filename == null || filename.length() <= 0) {
            return null;
        }

        byte[] buffer = null;
        try {
            InputStream is = context.getAssets().open(filename);
            int length = is.available();
            buffer = new byte[length];
            is.read(buffer);
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return new String(buffer);
    }

    /**
     * Describes the shape of note.json for Gson; the field names must match the JSON keys.
     */
    public class NoteJson implements Serializable {
        public List<Note> noteList;
        public List<NoteItem> noteItemList;

    }

    /**
     * Left empty so the back key does nothing, keeping the user on the guide until they start or
     * decline and exit.
     */
    @Override
    public void onBackPressed() {

    }
}
