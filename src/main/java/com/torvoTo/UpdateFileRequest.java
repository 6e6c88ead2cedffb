/*
 * Variant of CreateFileRequest that replaces an existing object. It reuses the parent's checks,
 * its second step and most of its first form. The first step is marked UPDATE and names the target
 * fileId together with an update strategy.
 */
package com.torvoTo;

import com.obvara.TransferType;

import java.util.HashMap;

import org.apache.commons.lang.NullArgumentException;

/*
更新文件。
 */
public class UpdateFileRequest extends CreateFileRequest {
    /*
    需要更新的对象ID。
     */
    private long fileId;
    /*
    更新时使用的策略。
     */
    private String strategy;

    /**
     * The type and the default strategy "majorUpgrade" are set before the check. A fileId of 0
     * throws NullArgumentException, while negative ids pass.
     */
    public UpdateFileRequest(long fileId) {
        super();
        this.setTransferType(TransferType.UpdateFile);
        this.strategy = "majorUpgrade";
        if (fileId == 0) {
            throw new NullArgumentException("paramater fileId is empty");
        }
        setFileId(fileId);
    }

    /**
     * super builds the full create map first. Putting fileModel again then replaces UPLOAD with
     * UPDATE, because HashMap.put overwrites an existing key.
     */
    public HashMap<String, String> firstToDictionary() {
        HashMap<String, String> formData = super.firstToDictionary();
        formData.put("fileModel", "UPDATE");
        formData.put("fileId", String.valueOf(this.getFileId()));
        formData.put("strategy", this.getStrategy());
        return formData;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }
}
