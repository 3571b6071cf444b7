/*
 * Callback through which backup and restore tasks obtain a context and report completion.
 */
package com.mibenia.duang.util.backup;

import android.content.Context;

public interface BackupRestoreCallback {

    Context getContext();

    /**
     * 在主线程回调
     */
    void hasFinished(boolean success);
}
