// Stand-in for the Bmob SDK: callback of the local Bmob replacement.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class DownloadFileListener implements ProgressCallback {
    public abstract void done(String savePath, BmobException e);

    @Override
    public void onProgress(Integer percent, long total) {
    }
}
