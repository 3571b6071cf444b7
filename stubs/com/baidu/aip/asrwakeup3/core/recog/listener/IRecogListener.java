// Stand-in for Baidu ASR demo core: common type of the recognition listeners (no engine here).
package com.baidu.aip.asrwakeup3.core.recog.listener;

public interface IRecogListener {
}
