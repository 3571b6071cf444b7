/*
 * Builds the RemoteViews for the 2x memo widget and pushes them to AppWidgetManager.
 * updateAppWidget looks up the widget's memo and picks a background: a wallpaper image loaded by
 * Glide when the memo has one and almost no text, otherwise a solid colour from the memo's
 * attributes, otherwise white. Each of these ends in setViewShow, which fills in text, date and
 * colours and makes a tap open the memo in MemoActivity. jumpToSetWidget instead shows the tip
 * view and makes a tap open MemoWidgetConfigure for that widget id.
 */
package com.mibenia.duang.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mibenia.duang.MemoActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoWidget;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.DateHelper;

public class WidgetHelper {
    private static final String TAG = "WidgetHelper";
    private final static int REQUEST_CODE = 1;

    public static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final MemoWidget dayWidget) {
        // Only used to read the memo view type, which decides where a background colour is shown.
        PreferenceManager pm = new PreferenceManager(context);
        final Memo memo = DBManager.getInstance().findMemoById(dayWidget.memoId);

        // A record whose memo no longer exists leaves the widget as it was.
        if (memo == null) {
            return;
        }

        // Image branch: a wallpaper id is set and the content is empty or under 2 characters once
        // the HTML is stripped. For example, wallpaper plus text "a" uses the image, while text
        // "ab" falls through to the colour check.
        if (!TextUtils.isEmpty(memo.getMWallId())
                && (TextUtils.isEmpty(memo.getMContent())
                || Html.fromHtml(memo.getMContent()).length() < 2)) {//有背景图片

            // submit() loads asynchronously, so the widget is drawn from the listener callbacks
            // after this method has returned.
            Glide.with(context)
                    .asBitmap()
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {//图片加载失败，背景为白色
                            // On failure the widget is still drawn, with white for both background
                            // and dot, in the light-text style.
                            setViewShow(context, false, getBitmap(-1), getBitmap(-1), appWidgetManager, memo, dayWidget);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {//图片加载成功
                            setViewShow(context, true, resource, getBitmap(-1), appWidgetManager, memo, dayWidget);
                            return false;
                        }
                    })
                    .load(memo.getMWallId())
                    .submit();
        } else if (!TextUtils.isEmpty(memo.getMAttributes())) {//有背景色
            // View type 0 fills the background with the memo colour and uses white text. Any other
            // value keeps a white background and shows the colour only in the dot. The attribute
            // must be a string Color.parseColor accepts.
            if (pm.getMemoViewType() == 0) {
                setViewShow(context, true, getBitmap(Color.parseColor(memo.getMAttributes())), getBitmap(-1), appWidgetManager, memo, dayWidget);
            } else {
                setViewShow(context, false, getBitmap(-1), getBitmap(Color.parseColor(memo.getMAttributes())), appWidgetManager, memo, dayWidget);
            }

        } else {//什么都没有就白色
            setViewShow(context, false, getBitmap(-1), getBitmap(-1), appWidgetManager, memo, dayWidget);
        }
    }


    /**
     * Makes a 1x1 ARGB_8888 bitmap of one colour for an ImageView to stretch. -1 is 0xFFFFFFFF,
     * which is opaque white.
     */
    public static Bitmap getBitmap(int attr) {
        int[] singlePixelIntArray = new int[]{attr};
        Bitmap bitmap = Bitmap.createBitmap(singlePixelIntArray, 1, 1, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * 控件展示
     *
     * @param context
     * @param isDark 背景为深色时文字用白色
     * @param resource
     * @param resource2 背景点的颜色
     * @param appWidgetManager
     * @param memo
     * @param dayWidget
     */
    public static void setViewShow(Context context, boolean isDark, Bitmap resource, Bitmap resource2, AppWidgetManager appWidgetManager, Memo memo, MemoWidget dayWidget) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider2x);
        // Hides the setup tip that jumpToSetWidget shows and reveals the memo content area.
        views.setViewVisibility(R.id.tv_tip, View.INVISIBLE);
        views.setViewVisibility(R.id.ll_show, View.VISIBLE);
        views.setTextViewText(R.id.tv_content, Html.fromHtml(memo.getMContent()));

        // Dark style shows tv_date2 in white and hides the dot. Light style uses grey text, shows
        // tv_date and shows the coloured dot.
        if (isDark) {
            views.setTextColor(R.id.tv_content, Color.WHITE);
            views.setViewVisibility(R.id.tv_date, View.GONE);
            views.setViewVisibility(R.id.tv_date2, View.VISIBLE);
            views.setTextColor(R.id.tv_date2, Color.WHITE);
            views.setViewVisibility(R.id.view_dot, View.GONE);
            // The creation time is kept as a string and parsed to a long before DateHelper formats
            // it.
            views.setTextViewText(R.id.tv_date2, DateHelper.getMemoDate(context, Long.parseLong(memo.getMCreatedTime())));

        } else {
            views.setTextColor(R.id.tv_content, 0xff666666);
            views.setTextColor(R.id.tv_date, 0xffb1b1b1);
            views.setViewVisibility(R.id.tv_date2, View.GONE);
            views.setViewVisibility(R.id.tv_date, View.VISIBLE);
            views.setViewVisibility(R.id.view_dot, View.VISIBLE);
            views.setTextViewText(R.id.tv_date, DateHelper.getMemoDate(context, Long.parseLong(memo.getMCreatedTime())));

        }
        views.setImageViewBitmap(R.id.iv_bg, resource);
        views.setImageViewBitmap(R.id.view_dot, resource2);

        Intent intent = new Intent(context, MemoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("memo", memo.id);
        // Using the widget id as the request code keeps one PendingIntent per widget.
        // FLAG_UPDATE_CURRENT then lets a redraw replace that widget's memo extra, so widgets do
        // not share one intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, dayWidget.widgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.fl_container, pendingIntent);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(dayWidget.widgetId, views);
    }


    public static void jumpToSetWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, int flag) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider2x);
        // MemoWidgetConfigure reads EXTRA_APPWIDGET_ID from these extras and closes at once
        // without it. The same widget-id request code keeps each widget's setup intent separate.
        Intent intent = new Intent(context, MemoWidgetConfigure.class);
        views.setViewVisibility(R.id.tv_tip, View.VISIBLE);
        views.setViewVisibility(R.id.ll_show, View.INVISIBLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.fl_container, pendingIntent);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
