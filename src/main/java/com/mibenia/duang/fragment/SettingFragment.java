/*
 * Builds the settings screen from R.xml.prefs and acts on each click by preference key in
 * onPreferenceTreeClick. The PIN, ad and floating-window switches mirror boolean fields that
 * onCreate loads from PreferenceManager, and each handler updates the field, the stored flag and
 * the switch together. Turning the PIN on or off goes through CustomPinActivity with one of two
 * request codes, and onActivityResult applies the outcome. Theme, backup and PIN actions are gated
 * by VipUtils. A local backup shows a progress dialog that stays until an EventLocalBackupComplite
 * event arrives over EventBus, which the fragment is registered with from onCreate to onDestroy.
 */
package com.mibenia.duang.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.mibenia.duang.AboutActivity;
import com.mibenia.duang.BackUpActivity;
import com.mibenia.duang.CustomPinActivity;
import com.mibenia.duang.Local2BackUpHistoryActivity;
import com.mibenia.duang.LocalBackUpHistoryActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.SetMemoViewTypeActivity;
import com.mibenia.duang.WebViewActivity;
import com.mibenia.duang.adapter.ColorListAdapter;
import com.mibenia.duang.event.EventLocalBackupComplite;
import com.mibenia.duang.event.EventPinChange;
import com.mibenia.duang.event.EventThemeChange;
import com.mibenia.duang.floatwindow.FloatWindowManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.service.LocalBackupService;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.ThemeUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.VipUtils;
import com.mibenia.duang.view.MaterialDialog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends PreferenceFragment {


    /**
     * Cached state for the three switches. A SwitchPreference flips itself when tapped, so the
     * handlers use these fields to restore or confirm the checked state.
     */
    private boolean isPinOpen = false;
    private boolean isAdOpen = false;
    private boolean isFloatWindowOpen;
    private PreferenceManager pm;
    private SwitchPreference spPin;
    private SwitchPreference spAd;
    private SwitchPreference spFloatWindow;

    /**
     * Tells onActivityResult whether CustomPinActivity was opened to enable or to disable the PIN.
     */
    private static final int REQUEST_CODE_ENABLE = 11;
    private static final int REQUEST_CODE_DISABLE = 12;
    /**
     * Both dialogs are built on first use and then reused; their listeners read the fields, so
     * they act on current state.
     */
    private MaterialDialog closeAdDialog;
    private MaterialDialog rateDialog;
    /**
     * Set when a manual backup starts; onBackupSuccess dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        pm = new PreferenceManager(getActivity());
        addPreferencesFromResource(R.xml.prefs);
        // Each switch is then set explicitly from pm, so its shown state comes from
        // PreferenceManager and not from what the framework read.
        getPreferenceManager().setSharedPreferencesName("duang_pref");
        isPinOpen = pm.getPinOpen();
        spPin = (SwitchPreference)findPreference("pin_code");
        spPin.setChecked(isPinOpen);
        isFloatWindowOpen = pm.getFloatWindowOpen();
        spFloatWindow = (SwitchPreference)findPreference("float_window");
        spFloatWindow.setChecked(isFloatWindowOpen);
        isAdOpen = pm.getAdOpen();
        spAd = (SwitchPreference)findPreference("ad_open");
        spAd.setChecked(isAdOpen);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        // Keys are compared with the strings declared in the prefs XML; a key that matches no
        // branch only reaches the super call.
        if (key.equals("change_theme")) {
            if (VipUtils.needShowOpenVip()) {
                VipUtils.showVipLimitDialog(pm, getActivity());
            } else {
                showChangeThemeDialog();
            }
        } else if (key.equals("pin_code")) {
            if (VipUtils.needShowOpenVip()) {
                VipUtils.showVipLimitDialog(pm, getActivity());
                // The tap has already flipped the switch, so it is put back to the stored state.
                spPin.setChecked(isPinOpen);
            } else {
                // The choice is not applied here; it only takes effect in onActivityResult once
                // CustomPinActivity returns RESULT_OK.
                Intent it = new Intent(getActivity(), CustomPinActivity.class);
                if (isPinOpen) {
                    //开启状态，去关闭密码保护
                    it.putExtra("type", 1);
                    startActivityForResult(it, REQUEST_CODE_DISABLE);
                } else {
                    //关闭状态，去开启密码保护
                    it.putExtra("type", 0);
                    startActivityForResult(it, REQUEST_CODE_ENABLE);
                }
            }
        } else if (key.equals("ad_open")) {
            // Turning ads on takes effect at once. Turning them off waits for the dialog, whose
            // buttons set the switch to the final state.
            if (isAdOpen) {
                showCloseAdDialog();
            } else {
                isAdOpen = true;
                pm.setAdOpen(true);
            }
        } else if(key.equals("float_window")) {
            // If the overlay permission is missing, it is requested and the flag stays false, so
            // the switch ends unchecked and the user must tap again after granting.
            if (isFloatWindowOpen) {
                isFloatWindowOpen = false;
                FloatWindowManager.getInstance().dismissWindow();
            } else {
                if (FloatWindowManager.getInstance().checkPermission(getActivity())) {
                    isFloatWindowOpen = true;
                    FloatWindowManager.getInstance().applyOrShowFloatWindow(getActivity());
                } else {
                    FloatWindowManager.getInstance().applyPermission(getActivity());
                }
            }
            // Applies the branch outcome to both the switch and stored preferences in every case.
            spFloatWindow.setChecked(isFloatWindowOpen);
            pm.setFloatWindowOpen(isFloatWindowOpen);
        } else if (key.equals("change_memo_view_type")) {
            Intent it = new Intent(getActivity(), SetMemoViewTypeActivity.class);
            startActivity(it);

        } else if (key.equals("backup")) {
            if (VipUtils.needShowOpenVip()) {
                VipUtils.showVipLimitDialog(pm, getActivity());
            } else {
                BackUpActivity.start(getActivity());
            }
        } else if (key.equals("privacy")) {
            // WebViewActivity receives the local asset page and its title through these extras.
            Bundle bundle = new Bundle();
            bundle.putString("url", "file:///android_asset/miaoji_privacy.html");
            bundle.putString("title", "《用户隐私声明》");
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else if (key.equals("about")) {
            IntentUtil.startActivity(getActivity(), AboutActivity.class, null);
        } else if ("local_backup".equals(key)) {
            // The backup dialog appears only after storage permission is granted; a refusal does
            // nothing.
            PermissionUtils.grandStoragePermission((AppCompatActivity) getActivity(), new PermissionUtils.OnPermissionGrandListener() {
                @Override
                public void success() {
                    showBackUpDialog();
                }

                @Override
                public void fail() {

                }
            });

        } else if ("local_resume".equals(key)) {
            showLocalResumeDialog();
        }
        else if ("contact".equals(key)) {
            showContact();
        }
        // Every key, handled or not, falls through to the framework result.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * 显示联系我们信息
     */
    private void showContact() {
        // An information-only dialog; its positive button just dismisses it.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title("联系我们")
                .content("你可以通过以下联系方式找到我\n\n微信：sample_wechat_01\n邮箱：support@mail.example \n\n欢迎前来反馈问题；感谢你的支持~")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText("知道了")
                .show();
    }

    /**
     * Offers the theme colours in a grid with the current one checked. The tapped grid position is
     * stored as the theme index, so the order of THEME_RES_ARR defines the values; for example
     * tapping the third swatch stores 2. EventThemeChange is then posted so subscribers can apply
     * the new theme.
     */
    public void showChangeThemeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("更换主题");
        List<Integer> colors = Arrays.asList(ThemeUtils.THEME_RES_ARR);
        //初始化样式选择界面
        final ColorListAdapter adapter = new ColorListAdapter(getActivity(), colors);
        adapter.setCheckItem(pm.getTheme());
        GridView gridView = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_colors_panel, null);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setCacheColorHint(0);
        gridView.setAdapter(adapter);
        builder.setView(gridView);
        // The dialog reference is kept so the item listener, attached after showing, can dismiss
        // it.
        final AlertDialog dialog = builder.show();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                pm.setTheme(position);
                EventBus.getDefault().post(new EventThemeChange());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed PIN flow leaves isPinOpen unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == REQUEST_CODE_ENABLE) {
                isPinOpen = true;
                pm.setPinOpen(true);
                Toast.makeText(getActivity(), "密码保护已开启", Toast.LENGTH_SHORT).show();
            }
            else if (requestCode == REQUEST_CODE_DISABLE) {
                isPinOpen = false;
                pm.setPinOpen(false);
                Toast.makeText(getActivity(), "关闭成功", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every result and request code: the switch is resynced because the tap flipped
        // it, and EventPinChange is posted even if nothing changed.
        spPin.setChecked(isPinOpen);
        EventBus.getDefault().post(new EventPinChange());
    }

    private void showCloseAdDialog() {
        if (closeAdDialog == null) {
            closeAdDialog = new MaterialDialog(getActivity());
            closeAdDialog.setTitle("作者独白")
                    .setMessage("广告是我的收入来源，如果烦到你了可以关闭它。\n好吧，我就是心太好。说多了都是泪，回家吃泡面去了。")
                    .setPositiveButton("关闭", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog opens only when isAdOpen is true, so this always sets it
                            // to false; the local, remote and Cp ad flags are all turned off
                            // together.
                            isAdOpen = !isAdOpen;
                            pm.setAdOpen(false);
                            pm.setRemoteAdOpen(false);
                            pm.setRemoteCpAdOpen(false);
                            spAd.setChecked(isAdOpen);
                            closeAdDialog.dismiss();
                            // The rating prompt follows only after ads are turned off.
                            showRateDialog();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling restores the switch, which the tap had turned off.
                            spAd.setChecked(isAdOpen);
                            closeAdDialog.dismiss();
                        }
                    }).show();
        } else {
            closeAdDialog.show();
        }
    }

    private void showRateDialog() {
        if (rateDialog == null) {
            rateDialog = new MaterialDialog(getActivity());
            rateDialog.setTitle("好评")
                    .setMessage("赶紧记给个5星好评，安慰一下我。")
                    .setPositiveButton("立刻好评", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens this app's store page through the market scheme; without an
                            // app that handles it, a toast is shown.
                            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity(), R.string.can_not_open_market, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("残忍拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateDialog.dismiss();
                        }
                    }).show();
        } else {
            rateDialog.show();
        }
    }

    private void showBackUpDialog(){
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title("本地数据备份")
                .content("为避免由于用户误删应用、误清除应用数据造成的数据丢失，应用会自动为您进行本地数据备份（频率是每日一次），您也可以主动进行备份。（本地备份仅会备份文本信息，图片信息请开通会员后进行云备份）")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The last false makes the dialog non-cancelable, so it stays until
                        // onBackupSuccess dismisses it.
                        progressDialog = ProgressDialog.show(getActivity(), null, "备份数据中...", false, false);
                        LocalBackupService.start(getActivity());
                    }
                }).positiveText("立即备份")
                .negativeText("取消")
                .show();
    }

    private void showLocalResumeDialog() {
        // Devices on Android Q and later get a different history screen than older ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Local2BackUpHistoryActivity.start(getActivity());
        } else {
            LocalBackUpHistoryActivity.start(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to a fragment that is being destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onBackupSuccess(EventLocalBackupComplite event) {
        // The result toast appears only while this fragment's progress dialog is showing;
        // otherwise the event is ignored, and event.fail chooses the message.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            ToastUtils.showToast(getActivity(), event.fail ? "备份失败" : "备份成功");
        }
    }
}
