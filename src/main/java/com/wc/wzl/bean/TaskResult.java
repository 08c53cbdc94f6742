/*
 * Mutable holder for a request's outcome: a numeric code, a message, an untyped result value and
 * the request code string, set and read through plain accessors; callers must cast the result
 * value themselves.
 */
package com.wc.wzl.bean;

public class TaskResult {
    private int code;
    private String message;
    private Object resultValue;
    private String requestCode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getResultValue() {
        return resultValue;
    }

    public void setResultValue(Object resultValue) {
        this.resultValue = resultValue;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }
}
