package com.mibenia.duang;

import android.app.Application;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.PreferenceManager;

import cn.bmob.v3.Bmob;

public class BaseApplication extends Application {

    private static BaseApplication mInstance;

    public static BaseApplication getmInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        DBManager.getInstance().init(this);
        LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
        lockManager.enableAppLock(this, CustomPinActivity.class);
        // 用户在引导页同意隐私政策后才初始化 SDK
        if (new PreferenceManager(this).getIsShowPrivacy()) {
            initSdk();
        }
    }

    public void initSdk() {
        Bmob.initialize(this, "");
    }
}
