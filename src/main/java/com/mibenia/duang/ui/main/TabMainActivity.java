/*
 * Hosts the app's main screen: a two-page pager driven by a bottom navigation bar, plus a floating
 * add button that posts an add event on tap and starts voice input on long press. onCreate raises
 * a stored open count, then uses that count to decide which delayed prompts to show: rating, voice
 * guide, VIP invite and storage backup. It also tries a background re-login and a cloud backup
 * reminder. The navigation listener never sets currentTab; only the tab-change event on the event
 * bus does, and both the add button and the voice result read it to pick the target page. Delayed
 * prompts are posted under string tokens so onPause can cancel them.
 */
package com.mibenia.duang.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.ChainRecogListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DigitalDialogInput;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mibenia.duang.BackUpActivity;
import com.mibenia.duang.BaseNoActionBarActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.WebViewActivity;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventAdd;
import com.mibenia.duang.event.EventHomeTabChange;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.event.EventThemeChange;
import com.mibenia.duang.floatwindow.FloatWindowManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.push.MiPushMessageInfo;
import com.mibenia.duang.ui.time.TimingActivity;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.StringUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.VipUtils;
import com.mibenia.duang.view.SViewPager;
import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.SimpleTarget;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TabMainActivity extends BaseNoActionBarActivity {
    private BottomNavigationView bottomNavigationView;
    private SViewPager viewPager;
    /**
     * Page index that add actions target. It starts at 0 and changes only when an
     * EventHomeTabChange arrives.
     */
    private int currentTab = 0;
    /**
     * Keys under which delayed runnables are posted to UiHandler. onPause passes the same strings
     * to UiHandler.remove to drop pending prompts.
     */
    private String rateHandleToken = "rateHandleToken";
    private String privacyStatementToken = "privacyStatementToken";
    private String asrGuideHandleToken = "asrGuideHandleToken";
    private Context mContext;
    private FloatingActionButton fabAdd;

    /**
     * Built on the first rate prompt and reused after that. showAsrGuideDialog checks it so the
     * spotlight is not stacked over a visible rate dialog.
     */
    private MaterialDialog rateTipDialog;
    /**
     * Maps the two navigation items to pager pages 0 and 1 with no smooth scroll. Any other item
     * id returns false, so the bar does not change its selection.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.item_tab_home) {
                viewPager.setCurrentItem(0, false);
                return true;
            }
            if (id == R.id.item_tab_usercenter) {
                viewPager.setCurrentItem(1, false);
                return true;
            }
            return false;
        }

    };
    /**
     * Set true just before the recognizer dialog is launched and cleared when any activity result
     * returns, which triggers the recognizer release in onActivityResult.
     */
    protected boolean running = false;
    /**
     * Recognizer objects are rebuilt by initAsr on every start(). input bundles the recognizer,
     * listener and params for the dialog.
     */
    private ChainRecogListener chainRecogListener;
    protected MyRecognizer myRecognizer;
    private DigitalDialogInput input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        mContext = this;
        EventBus.getDefault().register(this);
        fabAdd = findViewById(R.id.fab_add);
        pm = new PreferenceManager(this);
        // The alive flag stays true until onDestroy clears it.
        pm.setIsMainActivityAlive(true);
        // Handles a launch intent from a push on cold start; onNewIntent covers an already running
        // activity.
        processIntent(getIntent());
        // The count is raised and saved before anything reads it, so this launch counts. A stored
        // 4 becomes 5 here.
        final int openTimes = pm.getOpenTimes() + 1;
        pm.setOpenTimes(openTimes);

        // After 2 seconds, prompts on every fifth open below 300: opens 5, 10 and so on up to 295.
        // The positive button stores 300, which makes this test fail on every later launch.
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (openTimes < 300) {//尚未点击过好评
                    if (openTimes % 5 == 0) {//每次5的倍数提示一次
                        showRateDialog();
                    }
                }
            }
        }, rateHandleToken, 2000);

        // With the ad switch on, both remote ad flags turn on from the sixth open (openTimes 6 or
        // more). With it off, both are forced false.
        if (pm.getAdOpen()) {//广告开关如果打开了云端广告需要满足一定条件才会显示广告
            if (openTimes > 5) {
                pm.setRemoteAdOpen(true);
            } else {
                pm.setRemoteAdOpen(false);
            }

            if (openTimes > 5) {
                pm.setRemoteCpAdOpen(true);
            } else {
                pm.setRemoteCpAdOpen(false);
            }

        } else {
            pm.setRemoteAdOpen(false);
            pm.setRemoteCpAdOpen(false);
        }
        updateWidget();
        autoLogin();
        backUpCheck();
        fabAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Voice input only starts when currentTab is 0 or 1, and the long press is then
                // consumed. Otherwise returning false lets it fall through to other handlers.
                if (currentTab == 0 || currentTab == 1) {
                    grandAudioPermission();
                    return true;
                }
                return false;
            }
        });
        // From the third open, while the first-time flag is set. The 500 ms delay gives the add
        // button time to be laid out, because showAsrGuideDialog returns early while its width is
        // 0.
        if (openTimes >= 3 && pm.getFirstHasArs()) {//第一次时进行提示
            UiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAsrGuideDialog();
                }
            }, asrGuideHandleToken, 500);
        }
        // clGuide must be found before the add button's click listener and addGuide use it.
        clGuide = findViewById(R.id.cl_guide);
        viewPager = findViewById(R.id.viewPager);
        // A limit of 2 covers both pages, so neither fragment is torn down when switching.
        viewPager.setOffscreenPageLimit(2);
        // getCount is 2, so only positions 0 and 1 are requested. Any other position would also
        // get a user center page.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int i) {
                if (0 == i) {
                    return HomeFragment.newInstance();
                } else if (1 == i) {
                    return UserCenterFragment.newInstance();
                } else {
                    return UserCenterFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // A null tint list draws the icons in their own drawable colors instead of the bar's tint.
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting home in code runs the listener above, which moves the pager to page 0.
        bottomNavigationView.setSelectedItemId(R.id.item_tab_home);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current tab with empty text, which is a manual add with nothing filled
                // in. The tap also marks the add guide as seen and removes it with GONE.
                EventBus.getDefault().post(new EventAdd(currentTab, ""));
                pm.setHasShowAddRecordGuide(true);
                clGuide.setVisibility(View.GONE);
            }
        });
        // -1 means no stored timing session. Any other id reopens TimingActivity for that session.
        long investId = pm.getTimingInvestId();
        if (investId != -1) {
            TimingActivity.start(this, investId, false);
        }
        if (VipUtils.needShowOpenVip()) {
            int showOpenVipGuideTimes = pm.getShowOpenVipGuideTimes();
            // The invite shows at most three times, with a threshold that rises by 10 each time.
            // With 0 earlier shows it needs 11 opens, after one show 21, after two 31. The count
            // read here is already raised.
            if (showOpenVipGuideTimes < 3 && pm.getOpenTimes() >= (11 + showOpenVipGuideTimes * 10)) {
                VipUtils.showInviteOpenVip(pm, this);
                pm.setShowOpenVipGuideTimes(showOpenVipGuideTimes + 1);
            }
        }
        if (pm.getFloatWindowOpen()) {
            if (FloatWindowManager.getInstance().checkPermission(this)) {
                FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
            } else {
                FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
            }
        }
        // Offered from the fifth open. showBackUpDialog returns at once after the user grants or
        // picks "never remind".
        if (openTimes >= 5) {
            showBackUpDialog();
        }
        addGuide();
    }

    /**
     * Logs in again only when the stored user name, password and last-login date are all non-empty
     * and at least 3 days separate that date from now, measured in either direction. Success
     * stores today's date and posts EventLogin; failure changes nothing. A date that fails to
     * parse is caught and printed.
     */
    private void autoLogin() {
        if (!TextUtils.isEmpty(pm.getUserName()) && !TextUtils.isEmpty(pm.getPassword())) {
            String loginDate = pm.getLoginDate();
            if (!TextUtils.isEmpty(loginDate)) {
                Date lastDate;
                try {
                    lastDate = StringUtils.converToDate(loginDate);
                    if (Math.abs(DateHelper.dayInterval(DateHelper.millisecondInterval(lastDate))) >= 3) {//登录过期时间自动再次登录
                        BmobUser.loginByAccount(pm.getUserName(), pm.getPassword(), new LogInListener<MemoUserBean>() {
                            @Override
                            public void done(MemoUserBean user, BmobException e) {
                                // Runs whether the login succeeded or not.
                                dismissDialog();
                                if (e == null) {
                                    pm.setLoginDate(StringUtils.converToString(new Date()));
                                    EventBus.getDefault().post(new EventLogin());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the service that IntentUtil builds for the update action string, on every creation of
     * this activity.
     */
    private void updateWidget() {
        startService(IntentUtil.getServieIntent("com.mibenia.memo.ACTION_UPDATE", this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first: processIntent reads the push payload through getIntent, which
        // now returns this new intent.
        setIntent(intent);
        processIntent(intent);
    }

    /**
     * Acts only when the push-origin boolean extra is true and a payload is present. Type 0 opens
     * the payload URL and title in WebViewActivity, type 1 hands the URL to any app through
     * ACTION_VIEW, and every other type is ignored.
     */
    private void processIntent(Intent intent) {

        Intent mIntent = new Intent(intent);// 复制获取到的intent，以免下面代码会改变他。
        boolean from_mipush = mIntent.getBooleanExtra("from_mipush", false);// 判断是不是从小米服务器那边发过来的（因为有可能用户是直接点击了icon启动的，那也需要直接进入主界面）
        if (from_mipush) {
            MiPushMessageInfo info = (MiPushMessageInfo) getIntent().getSerializableExtra("push_message_info");
            if (info != null) {
                switch (info.pushType) {
                    case 0:
                        Bundle bundle = new Bundle();
                        bundle.putString("url", info.pushUrl);
                        bundle.putString("title", info.pushTitle);
                        Intent intent1 = new Intent(this, WebViewActivity.class);
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        break;
                    case 1://浏览器打开连接
                        Intent intentUrl = new Intent();
                        intentUrl.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(info.pushUrl);
                        intentUrl.setData(content_url);
                        startActivity(intentUrl);
                        break;
                }
            }
        }
    }

    /**
     * Builds the dialog once. The positive button opens the store page for this package, or shows
     * a toast if no app can handle the market URI, then pins the open count at 300. The negative
     * button only closes the dialog, so the prompt returns at the next multiple of five.
     */
    private void showRateDialog() {
        if (rateTipDialog == null) {
            rateTipDialog = new MaterialDialog.Builder(this)
                    .title("赞一个")
                    .content("感谢你的支持，如果觉得《秒记记事》好用的话，去给个好评吧！")
                    .positiveText("给好评")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                            Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(localIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, R.string.can_not_open_market, Toast.LENGTH_SHORT).show();
                            }
                            pm.setOpenTimes(300);
                            rateTipDialog.dismiss();
                            dialog.dismiss();
                        }
                    })
                    .negativeText("下次吧")
                    .show();
        } else {
            rateTipDialog.show();
        }

    }

    /**
     * On API 23 and above, shows the voice permission dialog. start() runs when no request is
     * needed or after the user grants. Below API 23 this method does nothing.
     */
    private void grandAudioPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionsDialog dialog = new PermissionsDialog(this, PermissionsDialog.getVoiceRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {
                @Override
                public void onNoNeedShow() {
                    start();
                }

                @Override
                public void onRequestPermission(List<PermissionInfo> permissionInfoList) {
                    PermissionsManager.processChoosePermissions(TabMainActivity.this, permissionInfoList, new SimplePermissionsResultCallBack() {
                        @Override
                        public void onGrantedSuccess() {
                            start();
                        }
                    });
                }

                // Closing the dialog leaves voice input unstarted.
                @Override
                public void onClickClose() {

                }
            });
            dialog.show();

        }
    }

    /**
     * Returns early if the rate dialog is showing or the add button has not been laid out. In
     * those cases the first-time flag stays set, so the guide can appear on a later launch.
     */
    private void showAsrGuideDialog() {
        if (rateTipDialog != null) {
            if (rateTipDialog.isShowing()) {
                return;
            }
        }
        if (fabAdd.getWidth() == 0) {
            return;
        }
        // The light is centered on the add button. Its radius is half the width plus 20 px, so a
        // 112 px wide button gives 76.
        SimpleTarget target = new SimpleTarget.Builder(this)
                .setPoint(fabAdd.getX() + (fabAdd.getWidth() / 2), fabAdd.getY() + (fabAdd.getHeight() / 2))// position of the light point around which spotlight is created
                .setShape(new Circle((fabAdd.getWidth() / 2) + 20))// shape of the light (circle slightly larger than the add button)
                .setTitle("小提示")
                .setDescription("长按可以进行语音输入哦~")
                .build();
        Spotlight.with(this)
                .setOverlayColor(R.color.spotlight_bg_color)// background overlay color, which should be color with alpha channel
                .setDuration(1000L)// duration of Spotlight emerging and disappearing in ms
                .setAnimation(new DecelerateInterpolator(2f))// animation of spotlight
                .setTargets(target)// set targets
                .setClosedOnTouchedOutside(true)// close spotlight when touched outside the target
                .setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onEnded() {
                        // Runs only once the spotlight has ended, so the guide keeps coming back
                        // on launches where it was never completed.
                        pm.setFirstHasArs(false);
                    }
                })
                .start(); // start Spotlight
    }

    @Subscribe
    public void onEvent(EventThemeChange event) {
        reload(false);
    }

    @Subscribe
    public void onEvent(EventHomeTabChange event) {
        // This is the only place currentTab changes.
        currentTab = event.currentTab;
    }


    /**
     * Builds a fresh recognizer each time. Params turn off volume reporting and use "dnn" voice
     * activity detection. The dialog starts with request code 2, which onActivityResult checks. A
     * RuntimeException is caught and printed, and in that case running may stay true.
     */
    protected void start() {
        try {
            initAsr();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("accept-audio-volume", false);
            params.put("vad", "dnn");
            //// 集成在线识别功能时 1537，集成离线识别功能时，如果继承英文识别用：1737，离线中文识别：1537
            params.put("pid", 1537);
            input = new DigitalDialogInput(myRecognizer, chainRecogListener, params);
            // The input goes to the dialog class through its setter before the Intent launches it.
            BaiduASRDigitalDialog.setInput(input);
            Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
            // 启动识别
            running = true;
            startActivityForResult(intent, 2);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void initAsr() {
        MessageStatusRecogListener recogListener = new MessageStatusRecogListener(null);
        myRecognizer = new MyRecognizer(this, recogListener);

        chainRecogListener = new ChainRecogListener();
        // DigitalDialogInput 输入 ，ChainRecogListener输出
        chainRecogListener.addListener(new MessageStatusRecogListener(null));
        myRecognizer.setEventListener(chainRecogListener); // 替换掉原来的listener

    }

    /**
     * running is cleared for every request code. With RESULT_OK, only the first result string is
     * used. Non-empty text goes to page 0 when currentTab is 0; any other value sends it to page
     * 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        running = false;
        if (requestCode == 2) {
            String msg = "";
            if (resultCode == RESULT_OK) {
                ArrayList<String> results = data.getStringArrayListExtra("results");
                if (results != null && results.size() > 0) {
                    msg += results.get(0);
                }
            }
            if (!TextUtils.isEmpty(msg)) {
                if (currentTab == 0) {
                    EventBus.getDefault().post(new EventAdd(0, msg));
                } else {
                    EventBus.getDefault().post(new EventAdd(1, msg));
                }
            }
        }
        // running was just cleared, so an existing recognizer is released after every result.
        // Exceptions from release are caught.
        if (!running) {
            if (myRecognizer != null) {
                try {
                    myRecognizer.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics session covers only visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Delayed prompts are posted once per creation, so a prompt cancelled here does not return
        // until the activity is created again.
        UiHandler.remove(rateHandleToken);
        UiHandler.remove(privacyStatementToken);
        UiHandler.remove(asrGuideHandleToken);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate and clears the alive flag set there.
        EventBus.getDefault().unregister(this);
        pm.setIsMainActivityAlive(false);
    }


    /**
     * The flag is set by a successful grant or by the negative button. A failed grant leaves it
     * unset, so the dialog returns on the next launch once opens reach 5. The positive button
     * closes the dialog before asking for storage permission.
     */
    private void showBackUpDialog() {
        if (pm.getIsShowPermission()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("本地数据备份")
                .content("为避免由于用户误删应用、误清除应用数据造成的数据丢失，现需要申请存储权限，以便应用自动为您进行本地数据备份。")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        PermissionUtils.grandStoragePermission(TabMainActivity.this, new PermissionUtils.OnPermissionGrandListener() {
                            @Override
                            public void success() {
                                ToastUtils.showToast(mContext, "授权成功");
                                pm.setIsShowPermission(true);
                            }

                            @Override
                            public void fail() {
                                ToastUtils.showToast(mContext, "授权失败");
                            }
                        });
                    }
                })
                .positiveText("立即授权")
                .negativeText("不再提醒")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        pm.setIsShowPermission(true);
                    }
                });
        builder.show();
    }

    /**
     * With no stored date, saves yesterday so the 10-day count starts now. When a stored date is
     * at least 10 days away in either direction, shows the reminder: the positive button opens a
     * VIP limit dialog or BackUpActivity, and the negative button resets the date to yesterday.
     * Parse errors are caught and printed.
     */
    private void backUpCheck() {
        String cloudBackUpDate = pm.getCloudBackUpDate();
        if (!TextUtils.isEmpty(cloudBackUpDate)) {
            Date lastDate;
            try {
                lastDate = StringUtils.converToDate(cloudBackUpDate);
                if (Math.abs(DateHelper.dayInterval(DateHelper.millisecondInterval(lastDate))) >= 10) {
                    new MaterialDialog.Builder(mContext)
                            .title("备份提醒")
                            .content("已超过10天未进行数据云备份，为确保数据不丢失，请及时进行数据云备份~")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (VipUtils.needShowOpenVip()) {
                                        VipUtils.showVipLimitDialog(pm, mContext);
                                    } else {
                                        BackUpActivity.start(mContext);
                                    }
                                }
                            })
                            .positiveText("立即前往备份")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Calendar calendar = Calendar.getInstance();
                                    // Yesterday counts as 1 day already passed, so after "cancel"
                                    // the 10-day threshold is reached 9 days from now.
                                    calendar.add(Calendar.DATE, -1);
                                    pm.setCloudBackUpDate(StringUtils.converToString(calendar.getTime()));
                                }
                            })
                            .negativeText("取消")
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            pm.setCloudBackUpDate(StringUtils.converToString(calendar.getTime()));
        }
    }

    /**
     * Guide views are looked up only when addGuide goes past its early return, and stay null
     * otherwise.
     */
    View ll_guide;
    ImageView ivGuide;
    private View clGuide;
    TextView tvGuide;

    /**
     * Returns at once if the guide was already seen. Touching the guide area marks it seen and
     * hides it 500 ms later with INVISIBLE. Returning false leaves the touch unconsumed, so it
     * still reaches other handlers.
     */
    private void addGuide() {
        if (pm.hasShowAddRecordGuide()) {
            return;
        }
        tvGuide = findViewById(R.id.tv_guide);
        clGuide.setVisibility(View.VISIBLE);
        ll_guide = findViewById(R.id.ll_guide);
        ivGuide = findViewById(R.id.iv_guide);
        ll_guide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pm.setHasShowAddRecordGuide(true);
                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clGuide.setVisibility(View.INVISIBLE);
                    }
                }, 500);
                return false;
            }
        });
        // Moves from +10 px to -10 px on the y axis over 800 ms, reversing on each of 1000
        // repeats, which is about 800 seconds of bouncing. One Animation instance on both views
        // keeps them in step.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 10f, -10f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(800);
        animation.setRepeatCount(1000);
        animation.setRepeatMode(Animation.REVERSE);
        tvGuide.startAnimation(animation);
        ivGuide.startAnimation(animation);
    }
}
