/* Stand-in for the outside library com.lydhsj.okhttplibrary: what a request reports, on the main thread. */
package com.lydhsj.okhttplibrary.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /** Maps a 2xx response. */
    public abstract T executeResponse(Response response) throws Exception;

    public abstract void onError(Response response, Call call, Exception e);

    public abstract void onResponse(T result);
}
