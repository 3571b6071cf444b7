/*
 * Background service that redraws home-screen memo widgets from the database. It loads the widget
 * records for one memo when the intent carries a memoId extra, or every record otherwise. It hands
 * each record to WidgetHelper.updateAppWidget and then stops itself.
 */
package com.mibenia.duang.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.mibenia.duang.db.MemoWidget;
import com.mibenia.duang.db.dbhelper.DBManager;

import java.util.List;

/**
 * 类功能: 桌面插件服务
 */

public class MemoAppWidgetService extends Service {

    public static final String TAG = "DayAppWidgetService";
    public static final String ACTION_UPDATE = "com.mibenia.memo.ACTION_UPDATE";

    /**
     * Replaced on every start command and only read within that same call.
     */
    private List<MemoWidget> memoWidgets;

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 指定了备忘录时只更新该备忘录的插件，否则更新全部插件
        long memoId = intent != null ? intent.getLongExtra("memoId", -1) : -1;
        // -1 is the "no memo given" marker, also used when the intent itself is null.
        if (memoId != -1) {
            memoWidgets = DBManager.getInstance().getMemoWidget(memoId);
        } else {
            memoWidgets = DBManager.getInstance().getAllMemoWidget();
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        for (int i = 0; i < memoWidgets.size(); i++) {
            WidgetHelper.updateAppWidget(getApplication(), appWidgetManager, memoWidgets.get(i));
        }
        // Stops as soon as each record has been handed to WidgetHelper; nothing is kept between
        // starts.
        this.stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
