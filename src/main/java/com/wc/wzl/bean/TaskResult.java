package com.wc.wzl.bean;

public class TaskResult {
    private int code;
    private String message;
    private Object resultValue;
    private String reqeustCode;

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

    public String getReqeustCode() {
        return reqeustCode;
    }

    public void setReqeustCode(String reqeustCode) {
        this.reqeustCode = reqeustCode;
    }
}
