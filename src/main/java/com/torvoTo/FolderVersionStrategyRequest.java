/*
 * Adds one fileId, 0 until set, to what it inherits from TransferBaseRequest.
 */
package com.torvoTo;

/*
获取目标路径策略请求。
 */
public class FolderVersionStrategyRequest extends TransferBaseRequest {
    private long fileId;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }
}
