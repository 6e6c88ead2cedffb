/*
 * Parses the reply to the first step of a download, which tells the client which region to fetch
 * the file from. full reads the entity as UTF-8, applies the errorCode 4 check and then nResult.
 * On zero it parses the whole body again as a GetFileResponse and copies the region fields from
 * it. GetFileRequest.secondToDictionary reads regionHash from the filled object. full takes an
 * HttpEntity, not a full HttpResponse.
 */
package com.melneTo;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;

public class GetFileResponse extends TransferBaseResponse {

    private String regionHash;
    private int regionId;
    private int regionType;
    private String regionUrl;
    /**
     * fileId and fileVerId are not filled by full; they change only through their setters.
     */
    private long fileId;
    private long fileVerId;

    public DownloadResponse getDownloadResponse() {
        return downloadResponse;
    }

    public void setDownloadResponse(DownloadResponse downloadResponse) {
        this.downloadResponse = downloadResponse;
    }

    /**
     * Not set by full; it is filled only through setDownloadResponse.
     */
    private DownloadResponse downloadResponse;

    public void full(HttpEntity httpEntity) {
        try {
            InputStream is = httpEntity.getContent();
            String content = IOUtils.toString(is, "UTF-8");
            this.setContent(content);
            Map map = JSONObject.parseObject(getContent(), Map.class);
            Object val = map.get("errorCode");
            if (val != null && ("4".equals(val.toString()) || "ErrorCode4".equals(val.toString()))) {
                setSuccess(false);
                setErrorCode(4);
                setResult(4);
                return;
            }

            // An absent nResult is tolerated here. errorCode keeps its earlier value, and parsing
            // continues only if that value is 0.
            Object result = map.get("nResult");
            if (result != null) {
                int nResult = Integer.parseInt(String.valueOf(result));
                setErrorCode(nResult);
                setResult(nResult);
            }
            if (getErrorCode() != 0) {
                return;
            }
            // The whole body, not a nested data object, is mapped onto a new instance, so the
            // region keys must sit at the top level of the reply. The error code and success come
            // from that mapped copy.
            GetFileResponse getResult = JSONObject.parseObject(getContent(), GetFileResponse.class);
            getResult.setSuccess(getResult.getErrorCode() == 0);
            setSuccess(getResult.isSuccess());
            setRegionHash(getResult.getRegionHash());
            setRegionId(getResult.getRegionId());
            setRegionType(getResult.getRegionType());
            setErrorCode(getResult.getErrorCode());
            setRegionUrl(getResult.getRegionUrl());
        } catch (Exception ex) {
            // Any failure, including a non-numeric nResult, marks the response as failed with code
            // 1.
            System.out.println("GetFileResponse.Full Exception ==> " + ex.getMessage());
            this.setSuccess(false);
            setErrorCode(1);
            setResult(1);
        }


    }

    public String getRegionHash() {
        return regionHash;
    }

    public void setRegionHash(String regionHash) {
        this.regionHash = regionHash;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    public String getRegionUrl() {
        return regionUrl;
    }

    public void setRegionUrl(String regionUrl) {
        this.regionUrl = regionUrl;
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
}
