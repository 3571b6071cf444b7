/*
 * Puts a plain-text string on the Android system clipboard through a lazily created singleton;
 * copy is the only operation and needs a Context to reach the service.
 */
package com.mibenia.duang.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyUtils {

    public static CopyUtils getInstants() {
        return LazyHolder.INSTANTS;
    }

    private static class LazyHolder {
        private static CopyUtils INSTANTS = new CopyUtils();
    }

    private CopyUtils() {
    }

    public void copy(Context context,String msg){
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", msg);
        // When the service lookup yields null, nothing is copied and no error is raised.
        if (cm != null) {
            cm.setPrimaryClip(clip);
        }
    }
}
