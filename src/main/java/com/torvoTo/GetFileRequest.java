/*
 * Describes a download and builds the form data for its two steps. The first step asks for the
 * object by version id or file id. The second step repeats that choice and adds the regionHash
 * from the GetFileResponse, together with a watermark flag. Each map also carries the token and a
 * random value r.
 */
package com.torvoTo;

import com.obvara.TransferType;
import com.melneTo.GetFileResponse;

import java.util.HashMap;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

/*
下载对象请求。
 */
public class GetFileRequest extends TransferBaseRequest {
    /*
    返回的file name，用于前端保存下载的文件。
     */
    private String fileName;
    /*
   	对象 ID。
     */
    private long fileId;
    /*
    待下载的对象版本ID,指定后面fileId属性将被忽略
     */
    private long fileVerId;
    /* 
    是否添加水印文字
    */
    private boolean watermark = false;

    public GetFileRequest() {
        this.setTransferType(TransferType.DownloadFile);
    }

    /**
     * Throws if the token is blank, or if neither fileId nor fileVerId is at least 1.
     */
    public void firstVerify() {
        if (StringUtils.isBlank(getToken())) {
            throw new RuntimeException("paramater token is empty");
        }
        if (fileId < 1 && fileVerId < 1) {
            throw new RuntimeException("FileId和FileVerId，必须传一个");
        }
    }

    public HashMap<String, String> firstToDictionary() {
        HashMap<String, String> formData = new HashMap<>();
        Random random = new Random();
        // r is a fresh random number from 0 to 1999 on each call, so the two steps usually send
        // different values.
        int randNum = random.nextInt(2000);
        formData.put("token", getToken());
        formData.put("r", String.valueOf(randNum));
        // fileVerId takes precedence when it is greater than 0. For example, fileId 10 together
        // with fileVerId 3 sends only ver_id=3.
        if (fileVerId > 0) {
            formData.put("ver_id", String.valueOf(fileVerId));
        } else {
            formData.put("fileIds", String.valueOf(fileId));
        }
        return formData;
    }

    /**
     * Expects the reply from the first step; the regionHash it copies comes from
     * GetFileResponse.full.
     */
    public HashMap<String, String> secondToDictionary(GetFileResponse checkResponse) {
        HashMap<String, String> formData = new HashMap<>();
        Random rand = new Random();
        int randNum = rand.nextInt(2000);
        formData.put("token", getToken());
        formData.put("r", String.valueOf(randNum));
        formData.put("regionHash", checkResponse.getRegionHash());
        // notWatermark=1 is sent only when watermark is false, which is the default; with
        // watermark true the key is omitted.
        if (!this.isWatermark()) formData.put("notWatermark", "1");
        if (this.getFileVerId() > 0) {
            formData.put("ver_id", String.valueOf(this.getFileVerId()));
        } else {
            formData.put("fileIds", String.valueOf(this.getFileId()));
        }
        return formData;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getFileVerId() {
        return fileVerId;
    }

    public void setFileVerId(long fileVerId) {
        this.fileVerId = fileVerId;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }
}
