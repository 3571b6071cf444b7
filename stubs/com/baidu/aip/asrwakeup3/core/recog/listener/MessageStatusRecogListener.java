// Stand-in for Baidu ASR demo core: status listener; the handler is unused without an engine.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;

public class MessageStatusRecogListener implements IRecogListener {

    public MessageStatusRecogListener(Handler handler) {
    }
}
