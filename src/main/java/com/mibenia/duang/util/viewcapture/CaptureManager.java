/*
 * Draws a view onto a white ARGB bitmap, compresses it into a timestamped file in the capture
 * directory and reports success, path and a Uri to the optional listener. Instances come from
 * ViewCapture, and save runs synchronously, calling the listener before it returns.
 */
package com.mibenia.duang.util.viewcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.mibenia.duang.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把View画成图片存到 StorageUtils.getDirPath(context, "capture")，结果经监听返回
 */
public class CaptureManager {

    public interface OnSaveResultListener {
        void onSaveResult(boolean success, String path, Uri uri);
    }

    private final View view;
    private final Bitmap.CompressFormat format;
    private OnSaveResultListener listener;

    CaptureManager(View view, Bitmap.CompressFormat format) {
        this.view = view;
        this.format = format;
    }

    public CaptureManager setOnSaveResultListener(OnSaveResultListener listener) {
        this.listener = listener;
        return this;
    }

    public void save() {
        boolean success = false;
        String path = null;
        Uri uri = null;
        Context context = view.getContext();
        try {
            // The view must be laid out: a zero width or height makes createBitmap throw, which is
            // reported as failure with null path and uri.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // jpg没有透明通道，先铺白底
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            File file = new File(StorageUtils.getDirPath(context, "capture"), "capture_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 90 of 100; the stream closes even if compress throws.
                success = bitmap.compress(format, 90, out);
            } finally {
                out.close();
            }
            bitmap.recycle();
            path = file.getPath();
            try {
                // Prefers a content Uri from the provider at packageName plus .fileprovider; when
                // the file is outside that provider's configured paths it throws
                // IllegalArgumentException and a file Uri is used instead.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // If compress merely returns false, path and uri are still reported, with success false.
        if (listener != null) {
            listener.onSaveResult(success, path, uri);
        }
    }
}
