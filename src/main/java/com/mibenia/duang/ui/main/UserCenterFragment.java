/*
 * Shows the user-centre tab: the signed-in user's name, avatar and VIP marks, the counts of memos,
 * to-dos and notes, and a grid of feature shortcuts. BaseLazyFragment hooks drive setup in order:
 * onBeforeInit registers with EventBus and creates the disposable container, initView binds views
 * and fills the user header, and initData loads the counts and the PIN icon. Counts are read
 * through DBManager on an IO thread and written to views on the main thread. Each subscription is
 * held in compositeDisposable so onDestroy can cancel it along with the EventBus registration.
 * Login, size and PIN events re-run the matching refresh, and several shortcuts pass a VipUtils
 * check first.
 */
package com.mibenia.duang.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.bmob.v3.BmobUser;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.mibenia.duang.BackUpActivity;
import com.mibenia.duang.BaseLazyFragment;
import com.mibenia.duang.CustomPinActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.SettingActivity;
import com.mibenia.duang.UserInfoDetailActivity;
import com.mibenia.duang.adapter.ColorListAdapter;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.event.EventPinChange;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.event.EventThemeChange;
import com.mibenia.duang.ui.decday.DecDayListActivity;
import com.mibenia.duang.ui.login.LoginActivity;
import com.mibenia.duang.ui.login.OpenVipActivity;
import com.mibenia.duang.ui.mcard.CardMainActivity;
import com.mibenia.duang.util.BarUtils;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.ThemeUtils;
import com.mibenia.duang.util.VipUtils;
import com.mibenia.duang.view.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the shared click listener for the icon and the label of each shortcut, both dispatched
 * in onClick.
 */
public class UserCenterFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Both codes come back through onActivityResult; pinCode chooses one from the cached isPinOpen
     * flag.
     */
    private static final int REQUEST_CODE_ENABLE = 11;//PIN码开启的requestCode
    private static final int REQUEST_CODE_DISABLE = 12;//PIN码关闭的requestCode

    private Button openVipBtn;
    private ImageView ivVip;
    private TextView tvName;//登录姓名
    private TextView tvVipTip;//vip提示文本
    private CircleImageView ivHead;//头像
    private ImageView ivHeadVip;//头像vip标识
    private ImageView ivSetting;//设置
    private TextView tvMemoNum;//备忘录数量
    private TextView tvTodoNum;//代办事项数量
    private TextView tvNoteNum;//脚印数量
    private ImageView ivFunEncode;//加密开关
    private View loginView;
    /**
     * Cached copy of pm.getPinOpen(), refreshed by updatePinStatus and onActivityResult; pinCode
     * reads it to decide between enabling and disabling the lock.
     */
    private boolean isPinOpen = false;//PIN码开启标记
    /**
     * Null when no user is signed in; only initUserView sets it, so the login row's click target
     * follows the last header refresh.
     */
    private MemoUserBean memoUserBean;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static UserCenterFragment newInstance() {
        Bundle bundle = new Bundle();
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Created in onBeforeInit, before any count query runs, because onSizeChange adds each query's
     * Disposable to it without a null check.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public void onBeforeInit() {
        // Registered before views are bound; the size and PIN handlers guard with isInit(), but
        // the login handler does not.
        EventBus.getDefault().register(this);
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_usercenter;
    }

    @Override
    public void initView() {
        loginView = findViewById(R.id.ll_login);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvVipTip = (TextView) findViewById(R.id.tv_vip_tip);
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        ivHeadVip = (ImageView) findViewById(R.id.iv_head_vip);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the user captured at the last initUserView call: with no user it
                // opens login, otherwise the profile detail screen.
                if (memoUserBean == null) {
                    LoginActivity.start(mActivity);
                } else {
                    IntentUtil.startActivity(mActivity, UserInfoDetailActivity.class, null);
                }
            }
        });
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, SettingActivity.class));
            }
        });
        tvMemoNum = (TextView) findViewById(R.id.tv_memo_num);
        tvTodoNum = (TextView) findViewById(R.id.tv_todo_num);
        tvNoteNum = (TextView) findViewById(R.id.tv_note_num);

        findViewById(R.id.iv_fun_decday).setOnClickListener(this);
        findViewById(R.id.tv_fun_decday).setOnClickListener(this);
        findViewById(R.id.iv_fun_backup).setOnClickListener(this);
        findViewById(R.id.tv_fun_backup).setOnClickListener(this);
        findViewById(R.id.iv_fun_theme).setOnClickListener(this);
        findViewById(R.id.tv_fun_theme).setOnClickListener(this);
        findViewById(R.id.iv_fun_red).setOnClickListener(this);
        findViewById(R.id.tv_fun_red).setOnClickListener(this);
        findViewById(R.id.iv_fun_like).setOnClickListener(this);
        findViewById(R.id.tv_fun_like).setOnClickListener(this);
        findViewById(R.id.iv_fun_share).setOnClickListener(this);
        findViewById(R.id.tv_fun_share).setOnClickListener(this);
        findViewById(R.id.iv_fun_mcard).setOnClickListener(this);
        findViewById(R.id.tv_fun_mcard).setOnClickListener(this);

        ivFunEncode = (ImageView) findViewById(R.id.iv_fun_encode);
        findViewById(R.id.iv_fun_encode).setOnClickListener(this);
        findViewById(R.id.tv_fun_encode).setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cast assumes the toolbar's parent supplies MarginLayoutParams; the status bar height
        // becomes the top margin so the toolbar sits below the status bar.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = BarUtils.getStatusBarHeight(getContext());

        ivVip = (ImageView) findViewById(R.id.iv_vip);
        openVipBtn = (Button) findViewById(R.id.btn_open_vip);
        // The VIP button starts hidden; both it and the ivVip icon open OpenVipActivity.
        openVipBtn.setVisibility(View.GONE);
        openVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenVipActivity.start(mActivity);
            }
        });
        ivVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenVipActivity.start(mActivity);
            }
        });

        // Runs last so that tvName, ivHead, ivHeadVip and tvVipTip are already bound.
        initUserView();
    }


    @Override
    public void initData() {
        updateAllSize();
        updatePinStatus();
    }

    /**
     * Starts three independent count queries (memos, notes, to-dos); each writes only its own
     * TextView, so the order in which they finish does not matter.
     */
    private void updateAllSize() {
        onSizeChange(0);
        onSizeChange(2);
        onSizeChange(1);
    }

    /**
     * 更新密码锁的状态
     */
    private void updatePinStatus() {
        // Sets the lock icon from the flag read through pm: ic_fun_encode when on, ic_fun_decode
        // when off.
        isPinOpen = pm.getPinOpen();
        if (isPinOpen) {
            ivFunEncode.setImageResource(R.drawable.ic_fun_encode);
        } else {
            ivFunEncode.setImageResource(R.drawable.ic_fun_decode);
        }
    }

    private void initUserView() {
        try {
            memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
            if (memoUserBean != null) {
                // Prefers the nickname and falls back to the account username when the nickname is
                // null or empty.
                if (!TextUtils.isEmpty(memoUserBean.getNickname())) {
                    tvName.setText(memoUserBean.getNickname());
                } else {
                    tvName.setText(memoUserBean.getUsername());
                }
                // The tip row is shown only when VipUtils returns non-empty text; a null or empty
                // result hides it.
                String vipDaysRemaining = VipUtils.getTempVipRemainDay();
                if (!TextUtils.isEmpty(vipDaysRemaining)) {
                    tvVipTip.setVisibility(View.VISIBLE);
                    tvVipTip.setText(vipDaysRemaining);
                } else {
                    tvVipTip.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(memoUserBean.getAvatarUrl())) {
                    // A non-empty avatar URL is loaded with Glide tied to this fragment's
                    // lifecycle; otherwise the bundled default head image is used.
                    Glide.with(this).load(memoUserBean.getAvatarUrl()).into(ivHead);
                } else {
                    ivHead.setImageResource(R.drawable.ic_head_cute);
                }
                // The VIP badge on the avatar shows only for a non-null vipType other than 0 and
                // 6; for example 1 shows it, while null, 0 or 6 hide it.
                if (memoUserBean.getVipType() != null && memoUserBean.getVipType() != 0 && memoUserBean.getVipType() != 6) {
                    ivHeadVip.setVisibility(View.VISIBLE);
                } else {
                    ivHeadVip.setVisibility(View.GONE);
                }
            } else {
                // Signed-out state resets every header view so nothing from a previous user stays
                // visible.
                tvName.setText("未登录");
                ivHead.setImageResource(R.drawable.ic_head);
                ivHeadVip.setVisibility(View.GONE);
                tvVipTip.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    public void showChangeThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("更换主题");
        // Each grid position indexes ThemeUtils.THEME_RES_ARR, so the clicked position is what
        // pm.setTheme receives and pm.getTheme() marks the checked cell.
        List colors = Arrays.asList(ThemeUtils.THEME_RES_ARR);
        final ColorListAdapter adapter = new ColorListAdapter(getActivity(), colors);
        adapter.setCheckItem(pm.getTheme());
        GridView view = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_colors_panel, null);
        view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        view.setCacheColorHint(Color.TRANSPARENT);
        view.setAdapter(adapter);
        builder.setView(view);
        // The listener needs the shown dialog to dismiss it, so it is attached only after show
        // returns.
        final AlertDialog dialog = builder.show();
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the dialog, passes the chosen index to pm.setTheme, then posts
                // EventThemeChange so other subscribers can react to the new theme.
                dialog.dismiss();
                pm.setTheme(position);
                EventBus.getDefault().post(new EventThemeChange());
            }
        });
    }

    private void share() {
        // Sends plain text (subject plus download message) through the system chooser so the user
        // picks the target app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_share));
        intent.putExtra(Intent.EXTRA_TEXT, "我发现一个很不错的App，快点来下载吧~\nhttps://a.app.qq.com/o/simple.jsp?pkgname=com.miaoji.memo");
        // NEW_TASK lets the chooser start as a separate task from the hosting activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "分享"));
    }

    @Override
    public void onClick(View v) {
        // Icon and label of each shortcut share a case, so tapping either does the same thing.
        switch (v.getId()) {
            case R.id.iv_fun_decday:
            case R.id.tv_fun_decday:
                IntentUtil.startActivity(mActivity, DecDayListActivity.class, null);
                break;
            case R.id.iv_fun_backup:
            case R.id.tv_fun_backup:
                // Backup, theme, PIN lock and card shortcuts show the VIP limit dialog when
                // VipUtils.needShowOpenVip() is true; memorial days, the promo dialog, rating and
                // sharing are not gated.
                if (VipUtils.needShowOpenVip()) {
                    VipUtils.showVipLimitDialog(pm, mActivity);
                } else {
                    BackUpActivity.start(mActivity);
                }
                break;
            case R.id.iv_fun_theme:
            case R.id.tv_fun_theme:
                if (VipUtils.needShowOpenVip()) {
                    VipUtils.showVipLimitDialog(pm, mActivity);
                } else {
                    showChangeThemeDialog();
                }
                break;
            case R.id.iv_fun_red:
            case R.id.tv_fun_red:
                showITimeDialog();
                break;
            case R.id.iv_fun_like:
            case R.id.tv_fun_like:
                // Opens this app's own store page; with no handler for market URIs startActivity
                // throws ActivityNotFoundException, which is caught to show a toast.
                Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mActivity, R.string.can_not_open_market, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_fun_share:
            case R.id.tv_fun_share:
                share();
                break;
            case R.id.iv_fun_encode:
            case R.id.tv_fun_encode:
                if (VipUtils.needShowOpenVip()) {
                    VipUtils.showVipLimitDialog(pm, mActivity);
                } else {
                    pinCode();
                }
                break;
            case R.id.iv_fun_mcard:
            case R.id.tv_fun_mcard:
                if (VipUtils.needShowOpenVip()) {
                    VipUtils.showVipLimitDialog(pm, mActivity);
                } else {
                    CardMainActivity.start(getActivity());
                }
                break;
        }
    }

    private void showITimeDialog() {
        // Non-cancelable, so only the positive button (another package's store page, with the same
        // toast fallback) or the negative button closes it.
        new MaterialDialog.Builder(mActivity)
                .title("隐藏福利")
                .content("恭喜你，即将跳转至我的另一个超级好用的应用《萌猪记账》，记账非常方便。")
                .positiveText("立即前往")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Uri uri = Uri.parse("market://details?id=com.yzd.habit.itally");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(it);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, R.string.can_not_open_market, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .negativeText("放弃")
                .cancelable(false)
                .show();
    }

    private void pinCode() {
        Intent intent = new Intent(getActivity(), CustomPinActivity.class);
        // Type 1 asks CustomPinActivity to turn the lock off and type 0 to set it up; the request
        // code tells onActivityResult which of the two finished.
        if (isPinOpen) {
            intent.putExtra("type", 1);
            startActivityForResult(intent, REQUEST_CODE_DISABLE);
        } else {
            intent.putExtra("type", 0);
            startActivityForResult(intent, REQUEST_CODE_ENABLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes the flag passed to pm.setPinOpen; a cancelled PIN screen leaves
        // it as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ENABLE:
                    isPinOpen = true;
                    pm.setPinOpen(isPinOpen);
                    Toast.makeText(getActivity(), "密码保护已开启", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_CODE_DISABLE:
                    isPinOpen = false;
                    pm.setPinOpen(isPinOpen);
                    Toast.makeText(getActivity(), "关闭成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // Re-reads the flag after every result, including cancellations and unrelated request
        // codes, so the icon matches what pm reports even when nothing changed here.
        isPinOpen = pm.getPinOpen();
        if (isPinOpen == true) {
            ivFunEncode.setImageResource(R.drawable.ic_fun_encode);
        } else {
            ivFunEncode.setImageResource(R.drawable.ic_fun_decode);
        }
    }

    /**
     * Reads one count off the main thread and shows it: type 0 is memos, 1 to-dos, 2 notes. Any
     * other type still emits 0, but no case in onNext matches it, so no view changes.
     */
    public void onSizeChange(int type) {
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                // Starts at 0 so an unmatched type emits zero rather than skipping the emission.
                Long size = 0L;
                switch (type) {
                    case 0:
                        size = DBManager.getInstance().getMemoSize();
                        break;
                    case 1:
                        size = DBManager.getInstance().getMemoTodoSize();
                        break;
                    case 2:
                        size = DBManager.getInstance().getNoteSize();
                        break;
                }
                emitter.onNext(size);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cancel queries still running when the fragment
                        // goes away.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Long size) {
                        if (size != null) {
                            switch (type) {
                                case 0:
                                    tvMemoNum.setText(String.valueOf(size));
                                    break;
                                case 1:
                                    tvTodoNum.setText(String.valueOf(size));
                                    break;
                                case 2:
                                    tvNoteNum.setText(String.valueOf(size));
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is printed and the count view keeps its previous
                        // text.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Subscribe
    public void onEvent(EventLogin eventLogin) {
        // Rebuilds the header and refreshes memoUserBean after a login or logout event.
        initUserView();
    }

    @Subscribe
    public void onEvent(EventSizeChange eventSizeChange) {
        if (isInit()) {
            // Type -1 refreshes all three counts; any other value goes straight to onSizeChange,
            // where only 0, 1 and 2 update a view.
            if (eventSizeChange.type == -1) {
                updateAllSize();
            } else {
                onSizeChange(eventSizeChange.type);
            }
        }
    }

    @Subscribe
    public void onEvent(EventPinChange eventPinChange) {
        // Skipped before the views are bound, since updatePinStatus writes to ivFunEncode.
        if (isInit()) {
            updatePinStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onBeforeInit, so events no longer
        // reach this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        // Disposing cancels pending count queries so their onNext does not write to views after
        // destruction.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
