/*
 * Holds an upload's parameters and builds the form data for two steps. firstVerify must pass
 * before sending. firstToDictionary builds the check-and-create call, and its reply, a
 * CreateFileResponse, then feeds secondToDictionary with region values alongside the chunk layout.
 * UpdateFileRequest extends this class and changes the first step.
 */
package com.torvoTo;

import com.obvara.TransferConfig;
import com.obvara.TransferType;
import com.obvara.UpdateStrategy;
import com.melneTo.CreateFileResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/*
 创建上传的对象。
 */
public class CreateFileRequest extends TransferBaseRequest {
    /**
     * Must not be blank according to firstVerify; it is sent in both steps.
     */
    private String fileName;
    /*
     上传文件大小 (字节)。
     */
    private long fileSize;
    /*
    上传文件备注。
     */
    private String fileRemark;
    /*
     上传的目录 ID。
     */
    private int folderId;
    /*
    上传文件的修改时间。
     */
    private Date lastModifiedDate = null;
    /*
    上传操作的策略。
     */
    private UpdateStrategy updateStrategy;

    /**
     * Sent in the second step as the text "true" or "false" under the key undoOfError.
     */
    private boolean undoCreate;
    /*
    分块大小，对应实际传输块大小，不可小于5M
     */
    private long chunkSize;

    /**
     * Marks the request as CreateFile; subclasses may overwrite the type after calling this
     * constructor.
     */
    public CreateFileRequest() {
        this.setTransferType(TransferType.CreateFile);
    }

    /**
     * Throws a RuntimeException on the first failed check, in this order: token, file name, folder
     * id (0 is accepted, negative values are not), then chunk size against
     * TransferConfig.minChunkSize.
     */
    public void firstVerify() {
        if (StringUtils.isBlank(getToken())) {
            throw new RuntimeException("paramater token is empty");
        }
        if (StringUtils.isBlank(fileName)) {
            throw new RuntimeException("paramater FileName is empty");
        }
        if (folderId < 0) {
            throw new RuntimeException("paramater FolderId invalid");
        }
        if (chunkSize < TransferConfig.minChunkSize) {
            throw new RuntimeException("平均分块大小不可小于5M");
        }
    }

    /**
     * module, fun and fileModel are fixed values that route the call. Optional keys are added only
     * when set: fileRemark when it is not blank, shareId when it is greater than 0, and
     * publishCode under the key "code". Numbers are sent as decimal strings.
     */
    public HashMap<String, String> firstToDictionary() {
        HashMap<String, String> formData = new HashMap<>();
        formData.put("module", "RegionDocOperationApi");
        formData.put("fun", "CheckAndCreateDocInfo");
        formData.put("fileModel", "UPLOAD");
        formData.put("token", this.getToken());
        formData.put("fileName", this.fileName);
        formData.put("size", String.valueOf(this.fileSize));
        formData.put("folderId", String.valueOf(this.folderId));
        if (StringUtils.isNotBlank(fileRemark)) {
            formData.put("fileRemark", this.fileRemark);
        }
        if (lastModifiedDate != null) {
        }
        if (this.getShareId() > 0) {
            formData.put("shareId", String.valueOf(this.getShareId()));
        }
        if (StringUtils.isNotBlank(this.getPublishCode())) {
            formData.put("code", this.getPublishCode());
        }
        return formData;
    }

    /**
     * Expects the response from the first step, from which regionHash and regionId are copied; a
     * null checkResponse throws here.
     */
    public HashMap<String, String> secondToDictionary(CreateFileResponse checkResponse) {
        HashMap<String, String> formData = new HashMap<>();
        formData.put("token", getToken());
        // A new uploadId is made on each call: a UUID with its dashes removed, which leaves 32 hex
        // characters.
        formData.put("uploadId", UUID.randomUUID().toString().replaceAll("-", ""));
        formData.put("regionHash", checkResponse.getRegionHash());
        formData.put("regionId", String.valueOf(checkResponse.getRegionId()));
        formData.put("fileName", this.getFileName());
        formData.put("size", String.valueOf(this.getFileSize()));
        formData.put("chunkSize", String.valueOf(this.getChunkSize()));
        formData.put("undoOfError", String.valueOf(this.isUndoCreate()));
        // The chunk count is computed in double and rounded up. For example, a 12 MiB file with 5
        // MiB chunks gives 2.4, which becomes 3 chunks; a 0-byte file gives 0 chunks.
        double ratio = (double) this.getFileSize() / this.getChunkSize();
        int chunks = (int) Math.ceil(ratio);
        formData.put("chunks", String.valueOf(chunks));
        return formData;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileRemark() {
        return fileRemark;
    }

    public void setFileRemark(String fileRemark) {
        this.fileRemark = fileRemark;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public UpdateStrategy getUpdateStrategy() {
        return updateStrategy;
    }

    public void setUpdateStrategy(UpdateStrategy updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public boolean isUndoCreate() {
        return undoCreate;
    }

    public void setUndoCreate(boolean undoCreate) {
        this.undoCreate = undoCreate;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }
}
