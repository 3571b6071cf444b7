// Stand-in for the Bmob SDK: "uploads" copy a file into the local store's files folder and the url is a file:// path.
package cn.bmob.v3.datatype;

import java.io.File;

import cn.bmob.v3.LocalStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DeleteBatchListener;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.ProgressCallback;
import cn.bmob.v3.listener.UploadFileListener;
import io.reactivex.Observable;

public class BmobFile {
    private String filename;
    private String url;
    private transient File localFile;

    private BmobFile() {
    }

    public BmobFile(File file) {
        localFile = file;
        filename = file.getName();
    }

    public String getFileUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    private static File filesDir() {
        return new File(LocalStore.dir(), "files");
    }

    /** The stored file behind a url, or null if the url is not one of this store's files. */
    private static File stored(String url) {
        if (url == null || !url.startsWith("file://")) return null;
        File f = new File(url.substring("file://".length()));
        return filesDir().getAbsoluteFile().equals(f.getAbsoluteFile().getParentFile()) ? f : null;
    }

    private void doUpload() throws Exception {
        if (localFile == null || !localFile.isFile()) throw new BmobException(9003, "file not found: " + localFile);
        File target = new File(filesDir(), LocalStore.newId() + "_" + filename);
        LocalStore.copy(localFile, target);
        url = "file://" + target.getAbsolutePath();
    }

    public void upload(UploadFileListener listener) {
        LocalStore.call(() -> {
            doUpload();
            return null;
        }, (r, e) -> {
            // Progress is reported once, as 100 and only after a successful copy, where the SDK
            // reports intermediate percentages during an upload.
            if (e == null) listener.onProgress(100);
            listener.done(e);
        });
    }

    public void uploadblock(UploadFileListener listener) {
        // Plain upload here; no block-wise transfer.
        upload(listener);
    }

    /** Emits a BmobException with code 0 on success (RxJava 2 cannot emit null), or fails. */
    public Observable<BmobException> uploadObservable(ProgressCallback callback) {
        return Observable.fromCallable(() -> {
            doUpload();
            callback.onProgress(100, localFile.length());
            return new BmobException(0, "ok");
        });
    }

    private String doDownload(File target) throws Exception {
        File src = stored(url);
        if (src == null || !src.isFile()) throw new BmobException(9003, "file not found: " + url);
        LocalStore.copy(src, target);
        return target.getAbsolutePath();
    }

    public void download(File target, DownloadFileListener listener) {
        LocalStore.call(() -> doDownload(target), (path, e) -> {
            if (e == null) listener.onProgress(100, target.length());
            listener.done(path, e);
        });
    }

    public Observable<String> downloadObservable(File target, ProgressCallback callback) {
        return Observable.fromCallable(() -> {
            String path = doDownload(target);
            callback.onProgress(100, target.length());
            return path;
        });
    }

    public static void deleteBatch(String[] urls, DeleteBatchListener listener) {
        LocalStore.call(() -> {
            StringBuilder failed = new StringBuilder();
            for (String u : urls) {
                File f = stored(u);
                if (f == null || !f.delete()) failed.append(' ').append(u);
            }
            // Failed urls go only into the error message; the listener then gets null, not the
            // SDK's array of failed urls, and an empty array on full success.
            if (failed.length() > 0) throw new BmobException(151, "file delete failed:" + failed);
            return new String[0];
        }, listener::done);
    }
}
