// Stand-in for the Bmob SDK: callback of the local Bmob replacement.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {
    public abstract void done(BmobException e);

    public void onProgress(Integer percent) {
    }
}
