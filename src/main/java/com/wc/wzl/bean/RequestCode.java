/*
 * String keys naming which request a result belongs to.
 */
package com.wc.wzl.bean;

/** Travels as the request's tag. */
public class RequestCode {
    public static final String UPLOAD_DATA = "upload_data";
    public static final String SUBMITINFO_DATA = "submitinfo_data";
}
