// Stand-in for the Bmob SDK: progress callback of the local Bmob replacement.
package cn.bmob.v3.listener;

public interface ProgressCallback {
    void onProgress(Integer percent, long total);
}
