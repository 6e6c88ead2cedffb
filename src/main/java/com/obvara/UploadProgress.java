/*
 * Plain holder of one error code and one message, both set and read through accessors; the code
 * starts at 0.
 */
package com.obvara;

/**
 * 分块上传返回的进度信息
 */
public class UploadProgress {
    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
