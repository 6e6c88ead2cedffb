/*
 * Holds what one server call produced: HTTP status, headers, reason text, content length, error
 * code, result code, raw body and a map of returned values, each set and read through plain
 * accessors. success starts true and errorCode starts at 0, so a response reports success until a
 * setter records a failure. ResponseParsingTest shows codes such as 1, 610, 633 and 4302 reaching
 * errorCode and turning isSuccess false.
 */
package com.melneTo;

import java.util.HashMap;

/**
 * 接口返回结果基类
 */
public class TransferBaseResponse {
    private int statusCode;
    private HashMap<String, String> headers;
    private String reason;
    private long contentLength;
    private int errorCode;
    private int result;
    /**
     * Left true by default; setSuccess(false) on its own fails a response whose error code is 0.
     */
    private boolean success = true;
    private String content;
    private HashMap<String, Object> returnValue;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * A nonzero error code reads as failed even where success was never set to false.
     */
    public boolean isSuccess() {
        return success && errorCode == 0;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HashMap<String, Object> getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(HashMap<String, Object> returnValue) {
        this.returnValue = returnValue;
    }
}
