// Stand-in for OkGo 3: callback of Request.execute; convertResponse runs on the worker thread, the rest on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
