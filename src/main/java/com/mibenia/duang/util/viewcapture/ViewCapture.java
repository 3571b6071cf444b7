/*
 * Starts a fluent capture chain: with wraps a view and asJPG returns a new CaptureManager set to
 * JPEG compression for it.
 */
package com.mibenia.duang.util.viewcapture;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 截图入口：ViewCapture.with(view).asJPG().setOnSaveResultListener(..).save()
 */
public class ViewCapture {

    private final View view;

    private ViewCapture(View view) {
        this.view = view;
    }

    public static ViewCapture with(View view) {
        return new ViewCapture(view);
    }

    public CaptureManager asJPG() {
        return new CaptureManager(view, Bitmap.CompressFormat.JPEG);
    }
}
