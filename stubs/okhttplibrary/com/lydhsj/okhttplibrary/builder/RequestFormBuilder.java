/* Stand-in for the outside library com.lydhsj.okhttplibrary: a form or multipart POST run by okhttp3. */
package com.lydhsj.okhttplibrary.builder;

import android.os.Handler;
import android.os.Looper;

import com.lydhsj.okhttplibrary.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.*;

import okhttp3.*;

public class RequestFormBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Request.Builder request = new Request.Builder();

    public static class FileInput {
        final String name, fileName;
        final File file;

        public FileInput(String name, String fileName, File file) {
            this.name = name;
            this.fileName = fileName;
            this.file = file;
        }
    }

    public RequestFormBuilder(String url, String tag, List<FileInput> files, Map<String, String> params, Map<String, String> headers) {
        FormBody.Builder form = new FormBody.Builder();
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (files == null) form.add(param.getKey(), param.getValue());
            else multipart.addFormDataPart(param.getKey(), param.getValue());
        }
        if (files != null) for (FileInput input : files) {
            multipart.addFormDataPart(input.name, input.fileName, RequestBody.create(MediaType.get("application/octet-stream"), input.file));
        }
        for (Map.Entry<String, String> header : headers.entrySet()) request.header(header.getKey(), header.getValue());
        request.url(url).tag(tag).post(files == null ? form.build() : multipart.build());
    }

    /** onBefore, then onResponse for a 2xx or else onError (response null when none came), then onAfter. */
    public <T> void execute(Callback<T> callback) {
        Request built = request.build();
        callback.onBefore(built);
        CLIENT.newCall(built).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, null, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response body = response) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    deliver(callback.executeResponse(body), null, call, null);
                } catch (Exception e) {
                    deliver(null, response, call, e);
                }
            }

            private void deliver(T result, Response response, Call call, Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (e == null) callback.onResponse(result);
                    else callback.onError(response, call, e);
                    callback.onAfter();
                });
            }
        });
    }
}
