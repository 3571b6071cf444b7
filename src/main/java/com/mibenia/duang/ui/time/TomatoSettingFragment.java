/*
 * Shows the four tomato timer settings as preferences, each with a summary of its stored value,
 * and edits them through numeric input dialogs. onCreate inflates the preference XML, then
 * initView looks up the four preferences by key and initData fills their summaries, so initView
 * must run first. A click is matched by key to one dialog; an accepted value is saved, the summary
 * is refreshed from the stored value, and an EventTomatoSetting is posted on the default EventBus
 * for any subscribers.
 */
package com.mibenia.duang.ui.time;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.R;
import com.mibenia.duang.event.time.EventTomatoSetting;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class TomatoSettingFragment extends PreferenceFragment {

    /**
     * Project PreferenceManager over the host activity, used for every read and write of the
     * tomato values.
     */
    private PreferenceManager pm;

    private Preference pfTomatoWorkSessionDuration;
    private Preference pfTomatoSmallBreakDuration;
    private Preference pfTomatoBigBreakDuration;
    private Preference pfTomatoWorkSessionsUtilBigBreak;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.tomato_prefs);

        pm = new PreferenceManager(getActivity());


        initView();
        initData();
    }

    public void initView() {

        // Keys come from string resources, the same ones matched in onPreferenceTreeClick.
        pfTomatoWorkSessionDuration = findPreference(getString(R.string.pf_tomato_work_session_duration));
        pfTomatoSmallBreakDuration=findPreference(getString(R.string.pf_tomato_small_break_duration));
        pfTomatoBigBreakDuration=findPreference(getString(R.string.pf_tomato_big_session_duration));
        pfTomatoWorkSessionsUtilBigBreak=findPreference(getString(R.string.pf_tomato_work_sessions_until_big_break));
    }

    public void initData() {
        // The three durations use the minute format and the session count uses the count format.
        pfTomatoWorkSessionDuration.setSummary(getString(R.string.format_minite_time, pm.getTomatoWorkSessionDuration()));
        pfTomatoSmallBreakDuration.setSummary(getString(R.string.format_minite_time, pm.getTomatoSmallBreakDuration()));
        pfTomatoBigBreakDuration.setSummary(getString(R.string.format_minite_time, pm.getTomatoBigBreakDuration()));
        pfTomatoWorkSessionsUtilBigBreak.setSummary(getString(R.string.format_count, pm.getTomatoWorkSettionsUntilBigBreak()));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();


        // Each key is tested on its own rather than with else-if; a click on any other preference
        // opens no dialog and only gets the default handling.
        if (key.equals(getString(R.string.pf_tomato_work_session_duration))) {
            showWorkSessionDurationDialog();
        }
        if(key.equals(getString(R.string.pf_tomato_big_session_duration))){
            showBigBreakDurationDialog();
        }
        if (key.equals(getString(R.string.pf_tomato_small_break_duration))){
            showSmallBreakDurationDialog();
        }
        if (key.equals(getString(R.string.pf_tomato_work_sessions_until_big_break))){
            showWorkSessionsUtilBigBreakDialog();
        }





        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public void showWorkSessionDurationDialog() {

        // inputRange(1, 3) limits the text to one to three characters, so the work length can be
        // up to 999; the field is prefilled with the current value.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.tomato_work_session_duration).inputType(InputType.TYPE_CLASS_NUMBER).inputRange(1, 3).input(getString(R.string.dialog_work_session_duration_hint), String.valueOf(pm.getTomatoWorkSessionDuration()),
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        // The number-only keyboard and length limit still allow 0 or 00, which
                        // this check rejects with a toast, leaving the setting unchanged.
                        if (Integer.parseInt(input.toString()) < 1) {
                            ToastUtils.showToast(getActivity(), "时长不能少于1分钟");
                        } else {
                            // The summary is rebuilt by reading the value back from pm rather than
                            // from the input, so it shows what was stored.
                            pm.setTomatoWorkSessionDuration(Integer.parseInt(input.toString()));
                            pfTomatoWorkSessionDuration.setSummary(getString(R.string.format_minite_time, pm.getTomatoWorkSessionDuration()));
                            // Posted only after a successful save, so the new value is already
                            // stored when subscribers receive the event.
                            EventBus.getDefault().post(new EventTomatoSetting());
                        }
                    }
                }).show();
    }

    public void showSmallBreakDurationDialog() {
        // Same flow as the work length, but the two-character limit caps the small break at 99.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.tomato_small_break_duration).inputType(InputType.TYPE_CLASS_NUMBER).inputRange(1, 2).input(getString(R.string.dialog_small_break_duration_hint), String.valueOf(pm.getTomatoSmallBreakDuration()),
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        if (Integer.parseInt(input.toString()) < 1) {
                            ToastUtils.showToast(getActivity(), "时长不能少于1分钟");
                        } else {
                            pm.setTomatoSmallBreakDuration(Integer.parseInt(input.toString()));
                            pfTomatoSmallBreakDuration.setSummary(getString(R.string.format_minite_time, pm.getTomatoSmallBreakDuration()));
                            EventBus.getDefault().post(new EventTomatoSetting());
                        }
                    }
                }).show();
    }

    public void showBigBreakDurationDialog() {
        // The big break is also capped at two characters, saved through setTomatoBigBreakDuration
        // and shown with the minute format.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.tomato_big_break_duration).inputType(InputType.TYPE_CLASS_NUMBER).inputRange(1, 2).input(getString(R.string.dialog_big_break_duration_hint), String.valueOf(pm.getTomatoBigBreakDuration()),
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        if (Integer.parseInt(input.toString()) < 1) {
                            ToastUtils.showToast(getActivity(), "时长不能少于1分钟");
                        } else {
                            pm.setTomatoBigBreakDuration(Integer.parseInt(input.toString()));
                            pfTomatoBigBreakDuration.setSummary(getString(R.string.format_minite_time, pm.getTomatoBigBreakDuration()));
                            EventBus.getDefault().post(new EventTomatoSetting());
                        }
                    }
                }).show();
    }

    public void showWorkSessionsUtilBigBreakDialog() {
        // The number of work sessions before a big break, 1 to 99; getCountDownTime compares the
        // current session with this value to choose the big break.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.tomato_work_sessions_until_big_break).inputType(InputType.TYPE_CLASS_NUMBER).inputRange(1, 2).input(getString(R.string.dialog_btomato_work_sessions_until_big_break_hint), String.valueOf(pm.getTomatoWorkSettionsUntilBigBreak()),
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        if (Integer.parseInt(input.toString()) < 1) {
                            // Rejects 0 with a count message instead of the minute one.
                            ToastUtils.showToast(getActivity(), "不能少于1个番茄");
                        } else {
                            pm.setTomatoWorkSettionsUntilBigBreak(Integer.parseInt(input.toString()));
                            pfTomatoWorkSessionsUtilBigBreak.setSummary(getString(R.string.format_count, pm.getTomatoWorkSettionsUntilBigBreak()));
                            EventBus.getDefault().post(new EventTomatoSetting());
                        }
                    }
                }).show();
    }
}
