/* Stand-in for the outside library com.lydhsj.okhttplibrary: the members the app calls, on okhttp3. */
package com.lydhsj.okhttplibrary;

import com.lydhsj.okhttplibrary.builder.RequestFormBuilder;

import java.util.List;
import java.util.Map;

public class HttpDataEngine {
    private static final HttpDataEngine INSTANCE = new HttpDataEngine();

    public static HttpDataEngine getInstance() {
        return INSTANCE;
    }

    public RequestFormBuilder requestForm(String url, String requestCode, List<RequestFormBuilder.FileInput> files,
                                          Map<String, String> params, Map<String, String> headers) {
        return new RequestFormBuilder(url, requestCode, files, params, headers);
    }
}
