package com.obvara;

/**
 * 上传状态
 */
public enum UploadStatus {
    /**
     * 开始上传
     */
    Begin,

    /**
     * 上传中
     */
    Uploading,

    /**
     * 发生错误
     */
    Error,

    /**
     * 已经取消上传
     */
    Cancel,

    /**
     * 上传结束
     */
    End
}
