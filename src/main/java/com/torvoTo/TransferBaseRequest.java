/*
 * Holds the values shared by every request. Subclass constructors set the transfer type, and
 * firstVerify requires the token. CreateFileRequest's first form adds shareId only when it is
 * greater than 0 and publishCode under "code" only when it is not blank. The setters store values
 * without checking them.
 */
package com.torvoTo;

import com.obvara.TransferType;

public class TransferBaseRequest {
    private TransferType transferType;
    private String publishCode;
    private int shareId;
    private String token;

    public TransferType getTransferType() {
        return transferType;
    }

    public void setTransferType(TransferType transferType) {
        this.transferType = transferType;
    }

    public String getPublishCode() {
        return publishCode;
    }

    public void setPublishCode(String publishCode) {
        this.publishCode = publishCode;
    }

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
