/*
 * Widget provider for the 2x memo widget that keeps the stored records in step with the home
 * screen. On update it shows a tap-to-configure view for each widget id that has no stored record.
 * On delete it removes the matching records. On screen unlock or boot it starts
 * MemoAppWidgetService, but only while at least one record exists.
 */
package com.mibenia.duang.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.mibenia.duang.db.MemoWidget;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.util.IntentUtil;

public class MemoWidgetProvider2x extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        int mAppWidgetIdsLenght = appWidgetIds.length;
        for (int i = 0; i < mAppWidgetIdsLenght; i++) {
            // Widgets already bound to a memo are left untouched here.
            if (findMemoWidget(appWidgetIds[i]) == null) {
                WidgetHelper.jumpToSetWidget(context, appWidgetIds[i], appWidgetManager, 1);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        int mAppWidgetIdsLenght = appWidgetIds.length;
        for (int i = 0; i < mAppWidgetIdsLenght; i++) {
            MemoWidget memoWidget = findMemoWidget(appWidgetIds[i]);
            if (memoWidget != null) {
                DBManager.getInstance().deleteMemoWidget(memoWidget.id);
            }
        }
    }

    // 按桌面插件id查找记录（getMemoWidget按MemoId查，deleteMemoWidget按记录id删）
    private static MemoWidget findMemoWidget(int appWidgetId) {
        // Linear scan over every stored record; returns the first whose widgetId matches, or null
        // when none does.
        for (MemoWidget memoWidget : DBManager.getInstance().getAllMemoWidget()) {
            if (memoWidget.widgetId == appWidgetId) {
                return memoWidget;
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // The record count is read for every broadcast received, including ones that match neither
        // action below.
        int widgets =  DBManager.getInstance().getAllMemoWidget().size();
        // 每次手机解锁更新 Widget
        if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // With no configured widget there is nothing to redraw, so the service is not started.
            if (widgets > 0){
                context.startService(IntentUtil.getServieIntent(MemoAppWidgetService.ACTION_UPDATE, context));
            }

        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (widgets > 0){
                context.startService(IntentUtil.getServieIntent(MemoAppWidgetService.ACTION_UPDATE, context));
            }

        }
    }

}
