/*
 * Declares callbacks for reporting a progress message, the current value and the maximum.
 */
package com.mibenia.duang.util.backup;

public interface ProgressCallback {
    void SetProgressMessage(String msg);

    void setProgress(int p);

    void setMaxProgress(int m);

}
