/*
 * Shows and edits the study settings of one card group as a preference screen. It loads the group
 * by the id in its arguments, fills summaries and switches from the group's fields, and writes
 * every change straight back with updateCardGroup. Number settings are edited through input
 * dialogs. The strategy lives inside the group's template JSON, so choosing one rewrites that JSON
 * and may open SetStrategyActivity. MemoryActivity reads these values: mTime sets its countdown,
 * autoShow and autoShowTime control the reveal, and newCardFirst sets the card order.
 */
package com.mibenia.duang.ui.mcard;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.mibenia.duang.R;
import com.mibenia.duang.data.CardTemplate;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.dbhelper.DBManager;

public class MemorySettingFragment extends PreferenceFragment {
    /**
     * The id is stored as a serializable Long and read back with getLong in initData.
     */
    public static MemorySettingFragment newInstance(Long groupId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(GROUP_ID, groupId);
        MemorySettingFragment fragment = new MemorySettingFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private static final String GROUP_ID = "groupId";
    private MCardGroup mCardGroup;
    private CardTemplate cardTemplate;
    private Preference pMemoryStrategy;
    private Preference pDailyNewCardNum;
    private SwitchPreference spSmartRemove;
    private SwitchPreference spNewFirst;
    private Preference pCardMemeryTime;
    private SwitchPreference spAutoShow;
    private Preference pAutoShowTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys that initView looks up must exist in this XML, or the fields it sets stay null.
        addPreferencesFromResource(R.xml.momery_prefs);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the group so changes saved by other screens, such as SetStrategyActivity, are
        // not overwritten by a later edit here.
        initData();
    }

    private void initView() {
        // Preferences are found by keys from string resources; the same strings are compared in
        // onPreferenceTreeClick.
        pMemoryStrategy = findPreference(getString(R.string.pf_memory_strategy));
        pDailyNewCardNum = findPreference(getString(R.string.pf_daily_new_words_num));
        spSmartRemove = (SwitchPreference) findPreference(getString(R.string.pf_smart_remove));
        spNewFirst = (SwitchPreference) findPreference(getString(R.string.pf_new_first));
        pCardMemeryTime = findPreference(getString(R.string.pf_memery_time));
        spAutoShow = (SwitchPreference) findPreference(getString(R.string.pf_auto_show_answer));
        pAutoShowTime = findPreference(getString(R.string.pf_auto_show_answer_time));
    }

    private void initData() {
        // The group is reloaded on every resume, so edits saved by SetStrategyActivity are kept;
        // each edit here changes this object before saving it.
        long groupId = getArguments().getLong(GROUP_ID);
        mCardGroup = DBManager.getInstance().getNormalCardGroup(groupId);
        cardTemplate = JSON.parseObject(mCardGroup.getTemplateJson(), CardTemplate.class);
        updateSpStragegy();
        // Flags are stored as the ints 1 and 0, so each switch is checked only when its field is
        // exactly 1.
        pDailyNewCardNum.setSummary(getString(R.string.format_card_num, mCardGroup.dayCardNum));
        spSmartRemove.setChecked(mCardGroup.smartRemove == 1);
        spNewFirst.setChecked(mCardGroup.newCardFirst == 1);
        pCardMemeryTime.setSummary(getString(R.string.format_second_time, mCardGroup.mTime));
        spAutoShow.setChecked(mCardGroup.autoShow == 1);
        pAutoShowTime.setSummary(getString(R.string.format_second_time, mCardGroup.autoShowTime));
    }

    private void updateSpStragegy() {
        // Strategy 0 shows "none", 1 shows question-answer and 2 shows fill-in-the-blank; any
        // other value leaves the summary as it was.
        switch (cardTemplate.strategy) {
            case 0:
                pMemoryStrategy.setSummary("无");
                break;
            case 1:
                pMemoryStrategy.setSummary("问答型");
                break;
            case 2:
                pMemoryStrategy.setSummary("填空型");
                break;
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        // Keys are compared in order, and the first match handles the click; the super call then
        // runs for every preference.
        if (key.equals(getString(R.string.pf_daily_new_words_num))) {
            showDialyNewCardNumDialog();

        } else if (key.equals(getString(R.string.pf_smart_remove))) {
            // A SwitchPreference has already flipped itself by the time this callback runs, so
            // isChecked gives the new state to store.
            if (spSmartRemove.isChecked()) {
                mCardGroup.smartRemove = 1;
                DBManager.getInstance().updateCardGroup(mCardGroup);
            } else {
                mCardGroup.smartRemove = 0;
                DBManager.getInstance().updateCardGroup(mCardGroup);
            }

        } else if (key.equals(getString(R.string.pf_new_first))) {
            if (spNewFirst.isChecked()) {
                mCardGroup.newCardFirst = 1;
                DBManager.getInstance().updateCardGroup(mCardGroup);
            } else {
                mCardGroup.newCardFirst = 0;
                DBManager.getInstance().updateCardGroup(mCardGroup);
            }

        } else if (key.equals(getString(R.string.pf_memery_time))) {
            showCardMemeryTimeDialog();
        } else if (key.equals(getString(R.string.pf_auto_show_answer))) {
            if (spAutoShow.isChecked()) {
                mCardGroup.autoShow = 1;
                DBManager.getInstance().updateCardGroup(mCardGroup);

            } else {
                mCardGroup.autoShow = 0;
                DBManager.getInstance().updateCardGroup(mCardGroup);
            }

        }
        else if (key.equals(getString(R.string.pf_auto_show_answer_time))) {
            showAutoShowTimeDialog();
        }
        else if (key.equals(getString(R.string.pf_memory_strategy))) {
            showStrategys();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public void showDialyNewCardNumDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_input_dialy_new_card_num_title)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(1, 3)
                .input(getString(R.string.dialog_input_dialy_new_card_num_hint),
                        String.valueOf(mCardGroup.dayCardNum), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog,
                                                CharSequence input) {
                                // The number keyboard and the 1-to-3 character limit mean input is
                                // a short string of digits, so values range from 0 to 999.
                                mCardGroup.dayCardNum = Integer.parseInt(input.toString());
                                pDailyNewCardNum.setSummary(getString(R.string.format_card_num,
                                        mCardGroup.dayCardNum));
                                DBManager.getInstance().updateCardGroup(mCardGroup);
                            }
                        }).show();
    }

    public void showCardMemeryTimeDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_card_memery_time_title)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(1, 3)
                .input(getString(R.string.dialog_card_memery_time_hint),
                        String.valueOf(mCardGroup.mTime), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog,
                                                CharSequence input) {
                                // Sets the per-card countdown in seconds that MemoryActivity uses.
                                // A value of 0 makes every card time out on the first tick.
                                mCardGroup.mTime = Integer.parseInt(input.toString());
                                pCardMemeryTime.setSummary(getString(R.string.format_second_time,
                                        mCardGroup.mTime));
                                DBManager.getInstance().updateCardGroup(mCardGroup);
                            }
                        }).show();
    }

    public void showAutoShowTimeDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_auto_show_answer_title)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(1, 3)
                .input(getString(R.string.dialog_auto_show_answer_hint),
                        String.valueOf(mCardGroup.autoShowTime), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog,
                                                CharSequence input) {
                                // MemoryActivity reveals answers only when elapsed seconds equals
                                // this value, so a value of mTime or more never triggers before
                                // the card times out.
                                mCardGroup.autoShowTime = Integer.parseInt(input.toString());
                                pAutoShowTime.setSummary(getString(R.string.format_second_time,
                                        mCardGroup.autoShowTime));
                                DBManager.getInstance().updateCardGroup(mCardGroup);
                            }
                        }).show();
    }

    private void showStrategys() {
        new MaterialDialog.Builder(getActivity())
                .title("记忆策略")
                .items(R.array.strategys)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The list position becomes the strategy code directly, so the order of
                        // R.array.strategys must match codes 0, 1 and 2 in updateSpStragegy.
                        cardTemplate.strategy = position;
                        updateSpStragegy();
                        // The strategy is stored only inside the template JSON, so the whole
                        // template is written back into the group before it is saved.
                        mCardGroup.templateJson = JSON.toJSONString(cardTemplate);
                        DBManager.getInstance().updateCardGroup(mCardGroup);
                        // Only non-zero strategies open the setup screen, which gets the group id
                        // and the JSON just saved.
                        if(cardTemplate.strategy!=0){//跳转到记忆策略设置页面
                            SetStrategyActivity.start(getActivity(),mCardGroup.id,mCardGroup.getTemplateJson());

                        }
                        dialog.dismiss();
                    }
                }).show();
    }
}
