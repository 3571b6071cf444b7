/*
 * Stores and reads the app's settings and saved state in a private SharedPreferences file named
 * "duang_pref". Each getter opens that file through the stored context and reads one key,
 * returning a hard-coded default when the key has never been written. Each setter gets a new
 * Editor, puts one value and calls commit, which writes to disk before returning. Nothing is
 * cached in the object, so every call reads the shared file again, and any instance built on the
 * same app context sees the others' writes. Each getter and setter pair must use the same key
 * string and value type.
 */
package com.mibenia.duang.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds nothing but a context, so instances are cheap and can be created wherever a Context is
 * available; all real state lives in the preferences file.
 */
public class PreferenceManager {

    /**
     * Used on every call. If an Activity is passed in, this object keeps a reference to it for as
     * long as the object itself is held.
     */
    private Context mContext;

    public PreferenceManager(Context context) {
        this.mContext = context;
    }

    /**
     * 取得SharedPreferences
     *
     * @return
     */
    public SharedPreferences getSharedPreferences() {
        // The file name and MODE_PRIVATE fix where every value lives. Changing the name makes all
        // getters return their defaults, because the old file is no longer read. Android caches
        // the SharedPreferences instance per name within the process, so calling this on every
        // access does not reload the file each time.
        return mContext.getSharedPreferences("duang_pref", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new Editor on each call, so the setters never share or batch edits. Each setter
     * makes its own separate commit.
     */
    private SharedPreferences.Editor getEditer() {
        return getSharedPreferences().edit();
    }

    public int getVersionCode() {
        // On a fresh install, when nothing has been stored yet, this returns 22. After
        // setVersionCode(30), it returns 30.
        return getSharedPreferences().getInt("version_code", 22);
    }

    public void setVersionCode(int versionCode) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("version_code", versionCode);
        // commit blocks the calling thread until the disk write finishes and returns a success
        // flag, which every setter here discards.
        editer.commit();
    }

    public boolean getFirstUse() {
        // The default is true, so every read returns true until setFirstUse(false) has been
        // committed once.
        return getSharedPreferences().getBoolean("isfirstuse", true);
    }

    public void setFirstUse(boolean isFirstUse) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("isfirstuse", isFirstUse);
        editer.commit();
    }

    /**
     * 程序打开次数
     *
     * @return
     */
    public int getOpenTimes() {
        // The counter is never incremented here. A caller must read it and write back the new
        // value, for example getOpenTimes() returns 3 and the caller then calls setOpenTimes(4).
        return getSharedPreferences().getInt("open_times", 0);
    }

    public void setOpenTimes(int codes) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("open_times", codes);
        editer.commit();
    }

    public String getUserName() {
        // Returns an empty string when no name has been stored, so callers can test isEmpty() to
        // detect the absence.
        return getSharedPreferences().getString("user_name", "");
    }

    public void setUserName(String user_name) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("user_name", user_name);
        editer.commit();
    }

    public String getPassword() {
        return getSharedPreferences().getString("password", "");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("password", password);
        editer.commit();
    }

    public String getLoginDate() {
        return getSharedPreferences().getString("login_date", "");
    }

    public void setLoginDate(String date) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("login_date", date);
        editer.commit();
    }

    /**
     * 下拉更新页面间隔
     */
    public int getSkipSize() {
        // Returns 8 until another value is stored.
        return getSharedPreferences().getInt("skip_size", 8);
    }

    public void setSkipSize(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("skip_size", value);
        editer.commit();
    }

    /**
     * 主题
     */
    public int getTheme() {
        // Returns 0 when no theme has been chosen. The mapping of numbers to themes lives in the
        // callers.
        return getSharedPreferences().getInt("app_theme", 0);
    }

    public void setTheme(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("app_theme", value);
        editer.commit();
    }

    /**
     * 验证软件密码
     *
     * @return
     */
    public boolean getPinOpen() {
        // Defaults to false, so the PIN check stays off until setPinOpen(true) is called.
        return getSharedPreferences().getBoolean("pin_open", false);
    }

    public void setPinOpen(boolean open) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("pin_open", open);
        editer.commit();
    }

    /**
     * 邀请码
     *
     * @return
     */
    public int getInviteCode() {
        return getSharedPreferences().getInt("invite_code", 0);
    }

    public void setInviteCode(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("invite_code", value);
        editer.commit();
    }

    /**
     * 是否有广告
     *
     * @return
     */
    public boolean getAdOpen() {
        // The stored key is "open_ad_1" even though the method names say AdOpen. The default is
        // true. Renaming the key would make every install read true again.
        return getSharedPreferences().getBoolean("open_ad_1", true);
    }

    public void setAdOpen(boolean open) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("open_ad_1", open);
        editer.commit();
    }

    public boolean getRemoteAdOpen() {
        // Defaults to false, while the similar remote_open_cp flag below defaults to true. The two
        // keys are independent.
        return getSharedPreferences().getBoolean("remote_open_ad", false);
    }

    public void setRemoteAdOpen(boolean open) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("remote_open_ad", open);
        editer.commit();
    }

    public boolean getRemoteCpAdOpen() {
        // Defaults to true when never written.
        return getSharedPreferences().getBoolean("remote_open_cp", true);
    }

    public void setRemoteCpAdOpen(boolean open) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("remote_open_cp", open);
        editer.commit();
    }

    /**
     * 获取是否显示借贷宝
     */
    public boolean getJDBOpen() {
        return getSharedPreferences().getBoolean("jdb_open", false);
    }

    public void setJDBOpen(boolean open) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("jdb_open", open);
        editer.commit();
    }


    /**
     * 获取借贷宝链接
     */
    public String getJDBUrl() {
        // Returns the built-in default string until a value is stored. Passing null to setJDBUrl
        // removes the key, per the Editor contract, after which this getter returns the default
        // again.
        return getSharedPreferences().getString("jdb_url", "https://downloads.example/app");
    }

    public void setJDBUrl(String v) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("jdb_url", v);
        editer.commit();
    }

    /**
     * 获取金钱自由apk地址
     *
     * @return
     */
    public String getFreeMoneyUrl() {
        // The same rule applies here: a stored value replaces the built-in default, and storing
        // null brings the default back.
        return getSharedPreferences().getString("free_money_url", "http://files.example/app.apk");
    }

    public void setFreeMoneyUrl(String v) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("free_money_url", v);
        editer.commit();
    }

    public int getFreeMoneyShowTimes() {
        return getSharedPreferences().getInt("free_money_show_times", 0);
    }

    /**
     * The method name is spelled setFreeMoenyShowTimes, but it writes the same
     * "free_money_show_times" key that getFreeMoneyShowTimes reads.
     */
    public void setFreeMoenyShowTimes(int times) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("free_money_show_times", times);
        editer.commit();
    }

    /**
     * 备忘录视图切换
     *
     * @return
     */
    public int getMemoViewType() {
        // Returns 0 when the view type has never been switched.
        return getSharedPreferences().getInt("memo_view_type", 0);
    }

    public void setMemoViewType(int type) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("memo_view_type", type);
        editer.commit();
    }

    /**
     * Writes the same key in the same way as setMemoViewType, so the two setters are
     * interchangeable.
     */
    public void setMemoViewType2(int type) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("memo_view_type", type);
        editer.commit();
    }

    /**
     * 待办第一次进入需要显示的提示
     *
     * @return
     */
    public boolean getFirstHasTodo() {
        return getSharedPreferences().getBoolean("isfirst_has_todo", true);
    }

    public void setFirstHasTodo(boolean isFirstUse) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("isfirst_has_todo", isFirstUse);
        editer.commit();
    }

    /**
     * 语音播报第一次进入提示
     *
     * @return
     */
    public boolean getFirstHasArs() {
        // The key is "isfirst_has_asr", while the method names use Ars. The default is true.
        return getSharedPreferences().getBoolean("isfirst_has_asr", true);
    }

    public void setFirstHasArs(boolean isFirstUse) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("isfirst_has_asr", isFirstUse);
        editer.commit();
    }

    /**
     * 是否隐藏已完成的待办事项
     */
    public boolean getIsHideDone() {
        return getSharedPreferences().getBoolean("is_hide_done", false);
    }

    public void setIsHideDone(boolean isHide) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("is_hide_done", isHide);
        editer.commit();
    }

    public long getCurrentTodoGroupId() {
        return getSharedPreferences().getLong("todo_group_id", -1L);
    }

    public void setCurrentTodoGroupId(long groupId) {
        SharedPreferences.Editor editer = getEditer();
        editer.putLong("todo_group_id", groupId);
        editer.commit();
    }


    public String getQQOpenId() {
        // Returns an empty string when no open id has been saved.
        return getSharedPreferences().getString("qq_open_id", "");
    }

    public void setQQOpenId(String openId) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("qq_open_id", openId);
        editer.commit();
    }

    public int getBackUpCode() {
        // The key is spelled "buckup_code", and both methods of this pair use that exact spelling.
        // Returns 0 when unset.
        return getSharedPreferences().getInt("buckup_code", 0);
    }

    public void setBackUpCode(int code) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("buckup_code", code);
        editer.commit();
    }

    /**
     * 首页红包是否点击
     *
     * @return
     */
    public boolean getIsRedClick() {
        // Defaults to false until a click is recorded with setIsRedClick(true).
        return getSharedPreferences().getBoolean("is_red_click", false);
    }

    public void setIsRedClick(boolean isClick) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("is_red_click", isClick);
        editer.commit();
    }

    /**
     * 用户协议、隐私权限横幅
     *
     * @return
     */
    public boolean getIsShowPermission() {
        // Defaults to false. The privacy flag below is kept under a separate key, so each banner
        // has its own record.
        return getSharedPreferences().getBoolean("permission_show", false);
    }


    public void setIsShowPermission(boolean isShow) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("permission_show", isShow);
        editer.commit();
    }

    public boolean getIsShowPrivacy() {
        return getSharedPreferences().getBoolean("privacy_show", false);
    }

    public void setIsShowPrivacy(boolean isShow) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("privacy_show", isShow);
        editer.commit();
    }

    //是否已经显示过侧滑栏的引导
    public boolean hasShowSlideMenuGuide() {
        // Each guide flag below defaults to false, which means the guide has not been shown yet,
        // and is flipped by its setter.
        return getSharedPreferences().getBoolean("slide_menu_guide", false);
    }

    public void setHasShowSlideMenuGuide(boolean hasShow) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("slide_menu_guide", hasShow);
        editer.commit();
    }

    public boolean hasShowAddRecordGuide() {
        // The key ends in "_5". Changing the suffix would make every install read false again and
        // show this guide anew.
        return getSharedPreferences().getBoolean("add_record_guide_5", false);
    }

    public void setHasShowAddRecordGuide(boolean hasShow) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("add_record_guide_5", hasShow);
        editer.commit();
    }

    public boolean hasShowPressSortGuide() {
        return getSharedPreferences().getBoolean("press_sort_guide", false);
    }

    public void setHasShowPressSortGuide(boolean hasShow) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("press_sort_guide", hasShow);
        editer.commit();
    }

    public boolean hasTodoShowPressSortGuide() {
        return getSharedPreferences().getBoolean("todo_press_sort_guide", false);
    }

    public void setHasTodoShowPressSortGuide(boolean hasShow) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("todo_press_sort_guide", hasShow);
        editer.commit();
    }


    public void setTimingInvestId(long id) {
        SharedPreferences.Editor editer = getEditer();
        editer.putLong("timingInvestId", id);
        editer.commit();
    }

    /**
     * 获取计时器记录的投资记录的id
     *
     * @return
     */
    public long getTimingInvestId() {
        // The int literal -1 widens to a long, so -1L is returned when no id has been stored.
        return getSharedPreferences().getLong("timingInvestId", -1);
    }


    public void setTimingTime(long timingTime) {
        SharedPreferences.Editor editer = getEditer();
        editer.putLong("timingTime", timingTime);
        editer.commit();
    }

    /**
     * 获取计时器的计时时间
     *
     * @return
     */
    public long getTimingTime() {
        // Returns 0 when unset. "timingTime" and "timedTime" are separate keys.
        return getSharedPreferences().getLong("timingTime", 0);
    }

    /**
     * The parameter is named timingTime, but it is written to the "timedTime" key, which only
     * getTimedTime reads.
     */
    public void setTimedTime(long timingTime) {
        SharedPreferences.Editor editer = getEditer();
        editer.putLong("timedTime", timingTime);
        editer.commit();
    }

    /**
     * 获取计时器的计时时间
     *
     * @return
     */
    public long getTimedTime() {
        return getSharedPreferences().getLong("timedTime", 0);
    }


    /**
     * 计时状态
     */
    public void setTimingStatus(int status) {
        SharedPreferences.Editor editer = getEditer();
        // The key is spelled "timgingStatus", and getTimingStauts must keep the same spelling.
        editer.putInt("timgingStatus", status);
        editer.commit();
    }

    /**
     * Unlike the other getters, this one takes the default from the caller. getTimingStauts(0)
     * with nothing stored returns 0, and getTimingStauts(2) returns 2.
     */
    public int getTimingStauts(int defValue) {
        return getSharedPreferences().getInt("timgingStatus", defValue);
    }

    /**
     * 计时器是否打开音乐
     */

    public void setTimingMusic(boolean isOpen) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("timingMusic", isOpen);
        editer.commit();
    }

    public boolean getTimingMusic() {
        // Defaults to true, so music stays on until the user turns it off.
        return getSharedPreferences().getBoolean("timingMusic", true);
    }


    /**
     * 计时器类型=正计时 1 或倒计时 2
     */

    public void setTimingType(int type) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("timingType", type);
        editer.commit();
    }

    public int getTimingType() {
        // Reads as 1 when no type has been stored.
        return getSharedPreferences().getInt("timingType", 1);
    }

    /**
     * 倒计时时长
     */

    public void setTimingCountDownTime(long countDownTime) {
        SharedPreferences.Editor editer = getEditer();
        // The key is spelled "timngCountDown", and the getter below uses that same spelling.
        editer.putLong("timngCountDown", countDownTime);
        editer.commit();
    }

    public long getTimingCountDownTime() {
        // 25 * 60L is computed in long arithmetic and equals 1500. It is stored apart from the int
        // "tomatoWorkSessionDuration", whose default is 25, so changing one does not change the
        // other.
        return getSharedPreferences().getLong("timngCountDown", 25 * 60L);
    }


    /**
     * 计时器背景音
     */

    public void setTimingBgMusic(int index) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("timingBgMusic", index);
        editer.commit();
    }

    public int getTimingBgMusic() {
        // Returns index 0 when no background sound has been chosen.
        return getSharedPreferences().getInt("timingBgMusic", 0);
    }

    /**
     * 番茄工作法专属存值
     */

    //番茄工作时长
    public void setTomatoWorkSessionDuration(int time) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("tomatoWorkSessionDuration", time);
        editer.commit();
    }

    public int getTomatoWorkSessionDuration() {
        // With nothing stored, the tomato getters return 25 for work, 5 for a short break, 15 for
        // a long break and 4 for the session count below.
        return getSharedPreferences().getInt("tomatoWorkSessionDuration", 25);
    }

    //短休息时长
    public void setTomatoSmallBreakDuration(int time) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("tomatoSmallBreakDuration", time);
        editer.commit();
    }

    public int getTomatoSmallBreakDuration() {
        return getSharedPreferences().getInt("tomatoSmallBreakDuration", 5);
    }

    //长休息时长
    public void setTomatoBigBreakDuration(int time) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("tomatoBigBreakDuration", time);
        editer.commit();
    }

    public int getTomatoBigBreakDuration() {
        return getSharedPreferences().getInt("tomatoBigBreakDuration", 15);
    }

    //工作次数后开启长休息
    public void setTomatoWorkSettionsUntilBigBreak(int times) {
        SharedPreferences.Editor editer = getEditer();
        // The key is spelled "tomatoWorkSettionsUntilBigBreak", and the getter must use the same
        // spelling.
        editer.putInt("tomatoWorkSettionsUntilBigBreak", times);
        editer.commit();
    }

    public int getTomatoWorkSettionsUntilBigBreak() {
        return getSharedPreferences().getInt("tomatoWorkSettionsUntilBigBreak", 4);
    }

    public void setTomatoCurrentStatus(int status) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("tomatoCurrentStatus", status);
        editer.commit();
    }

    public int getTomatoCurrentStatus() {
        // Returns 0 when no tomato status has been stored.
        return getSharedPreferences().getInt("tomatoCurrentStatus", 0);
    }

    public void setTomatoCurrentSession(int session) {
        SharedPreferences.Editor editer = getEditer();
        // The key is spelled "tomatoCurrentSettion". The default of 1 read below means an unset
        // session counts as the first one.
        editer.putInt("tomatoCurrentSettion", session);
        editer.commit();
    }

    public int getTomatoCurrentSession() {
        return getSharedPreferences().getInt("tomatoCurrentSettion", 1);
    }


    public void setIsMainActivityAlive (boolean isAlive) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("isMainActivityAlive", isAlive);
        editer.commit();
    }

    public boolean getIsMainActivityAlive () {
        // Because this value is saved to disk, after a process restart it reads back whatever was
        // last committed. It defaults to false.
        return getSharedPreferences().getBoolean("isMainActivityAlive", false);
    }


    public void setTimingStartDate (String startTime) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("timingStartDate", startTime);
        editer.commit();
    }

    public String getTimingStartDate() {
        // Returns an empty string when nothing is stored. The date format is set by the callers.
        return getSharedPreferences().getString("timingStartDate", "");
    }


    public void setTimingEndDate(String endTime) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("timingEndDate", endTime);
        editer.commit();
    }

    public String getTimingEndDate() {
        return getSharedPreferences().getString("timingEndDate", "");
    }


    /**
     * 是否需要显示切换背景音乐的引导提示
     * @return
     */
    public boolean getNeedShowSwitchMusicGuide () {
        // Defaults to true, so the guide is wanted until setNeedShowSwitchMusicGuide(false) is
        // stored.
        return getSharedPreferences().getBoolean("switch_music_guide", true);
    }
    public void setNeedShowSwitchMusicGuide(boolean value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("switch_music_guide", value);
        editer.commit();
    }

    /**
     * 取得从什么版本开始升级到会员
     */
    public int getChangeVipCode() {
        // Returns 0 when no version code has been recorded.
        return getSharedPreferences().getInt("change_vip_code", 0);
    }

    public void setChangeVipCode(int versionCode) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("change_vip_code", versionCode);
        editer.commit();
    }

    /**
     * 取得什么版本开始需要永久会员
     */
    public int getOpenVipCode() {
        // Returns 0 when unset, in the same way as getChangeVipCode.
        return getSharedPreferences().getInt("open_vip_code", 0);
    }

    public void setOpenVipCode(int versionCode) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("open_vip_code", versionCode);
        editer.commit();
    }


    /**
     * 显示开通VIP引导图
     */
    public int getShowOpenVipGuideTimes() {
        // A counter that starts at 0. Callers read it, add to it and write it back through the
        // setter.
        return getSharedPreferences().getInt("vip_open_guide_times", 0);
    }

    public void setShowOpenVipGuideTimes(int times) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("vip_open_guide_times", times);
        editer.commit();
    }

    /**
     * 会员吐槽次数
     */
    public int getPositiveTimes() {
        // Starts at 0. The negative count below is kept under its own key.
        return getSharedPreferences().getInt("vip_positive_times", 0);
    }

    public void setPositiveTimes(int times) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("vip_positive_times", times);
        editer.commit();
    }


    public int getNegativeTimes() {
        return getSharedPreferences().getInt("vip_negative_times", 0);
    }

    public void setNegativeTimes(int times) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("vip_negative_times", times);
        editer.commit();
    }


    public String getLocalBackUpDate() {
        // Returns an empty string until a backup date has been recorded. The cloud date is tracked
        // separately.
        return getSharedPreferences().getString("local_back_date", "");
    }

    public void setLocalBackUpDate(String date) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("local_back_date", date);
        editer.commit();
    }

    public String getCloudBackUpDate() {
        return getSharedPreferences().getString("cloud_back_date", "");
    }

    public void setCloudBackUpDate(String date) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("cloud_back_date", date);
        editer.commit();
    }

    //获取再记浮标是否开启
    public boolean getFloatWindowOpen() {
        // Defaults to false, so the floating window stays off until it is enabled.
        return getSharedPreferences().getBoolean("float_window", false);
    }

    public void setFloatWindowOpen(boolean isOpen) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("float_window", isOpen);
        editer.commit();
    }

    public int getFloatX() {
        // Returns -1 for each axis when no position has been saved. -1 only means "unset" if
        // callers never store -1 as a real coordinate.
        return getSharedPreferences().getInt("float_x", -1);
    }

    public void setFloatX (int x) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("float_x", x);
        editer.commit();
    }

    public int getFloatY() {
        return getSharedPreferences().getInt("float_y", -1);
    }

    public void setFloatY (int y) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("float_y", y);
        editer.commit();
    }

    //取得幸运日期
    public String getLuckyDate() {
        // Returns a fixed default string rather than an empty one, so callers always get a
        // parseable value.
        return getSharedPreferences().getString("lucky_date", "2021-10-10");
    }

    public void setLuckyDate(String date) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("lucky_date", date);
        editer.commit();
    }

    public int getLuckyTimes() {
        // Returns 5 until a value is stored.
        return getSharedPreferences().getInt("lucky_times", 5);
    }

    public void setLuckyTimes(int times) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("lucky_times", times);
        editer.commit();
    }

    public boolean getSkipLucky() {
        // Defaults to false until setSkipLucky(true) is stored.
        return getSharedPreferences().getBoolean("lucky_skip", false);
    }

    public void setSkipLucky(boolean isSkip) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("lucky_skip", isSkip);
        editer.commit();
    }

    //设置唯一设备ID
    public void setDeviceId(String id) {
        SharedPreferences.Editor editer = getEditer();
        // Stored under the upper-case key "DEVICE_ID_KEY". It lasts until the app's data is
        // cleared, which deletes the preferences file.
        editer.putString("DEVICE_ID_KEY", id);
        editer.commit();
    }

    public String getDeviceId() {
        // Returns an empty string when no id has been stored, so callers can create one and save
        // it with setDeviceId.
        return getSharedPreferences().getString("DEVICE_ID_KEY", "");
    }
}
