/*
 * Turns a raw HTTP response into a TaskResult, reading code, msg and content from a JSON body. An
 * empty body yields code -2 and the load-failure message. A body that fails to parse, or lacks one
 * of those keys, yields code -1 and the network message. Subclasses receive this result through
 * the library callback.
 */
package com.wc.wzl;

import com.lydhsj.okhttplibrary.callback.Callback;
import com.wc.wzl.bean.TaskResult;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class BaseHttpCallBack extends Callback<TaskResult>{

    public static final String DATALOAD_ERROR_MESSAGE = "数据加载失败";
    public static final String NETWORK_ERROR_MESSAGE = "网络连接异常";
    public static final int RUNTIME_CODE = 401;//跳转到登录页面

    @Override
    public TaskResult executeResponse(Response response) throws Exception {
        String res = response.body().string();
        TaskResult result = new TaskResult();
        if("".equals(res) || null == res){
            result.setCode(-2);
            result.setMessage(DATALOAD_ERROR_MESSAGE);
        }else{
            try {
                JSONObject jsob = new JSONObject(res);
                result.setCode(jsob.getInt("code"));
                result.setMessage(jsob.getString("msg"));
                result.setResultValue(jsob.getString("content"));
                if (response.request()!=null){
                    // The request tag is cast to String and stored as the request code, which lets
                    // a single callback tell apart the requests that share it.
                    result.setRequestCode((String) response.request().tag());
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setCode(-1);
                result.setMessage(NETWORK_ERROR_MESSAGE);
            }
        }
        return result;
    }

}
