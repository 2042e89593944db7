/*
 * Holds the outcome of one request: a success flag, an error code, the request type, a message,
 * parsed JSON and the raw body text. The request type is set only by the two-argument constructor
 * and has no setter. The no-argument constructor leaves success false, the numbers at 0 and the
 * references null, so its callers fill the object through the setters.
 */
package com.drateno.android.sdk.net;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Yodo1SDKResponse is used to in request listener, if success your can parse this object to handle you logic
 */
public class Yodo1SDKResponse {

    private boolean success;
    private int errorCode;
    private int requestType;
    private String message;
    private JSONObject response;
    private String rawData;

    public Yodo1SDKResponse(int requestType, boolean success) {
        this.requestType = requestType;
        this.success = success;
        this.errorCode = 0;
    }

    public Yodo1SDKResponse() {
    }

    public int getRequestType() {
        return requestType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    /**
     * Unlike getRawData, this reports an empty string as null, so callers need only a null check.
     */
    public String getResponseString(){
        if (TextUtils.isEmpty(rawData)){
            return null;
        }else {
            return rawData;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
