/*
 * Parses the JSON reply to the check-and-create step of an upload into status codes and the region
 * where the file will be uploaded. full reads the entity as UTF-8 and stores both the raw text and
 * the decoded map through the base class. It then checks, in order, errorCode 4, the numeric
 * result, the 610 case that carries an existing file id, and finally the nested data object, whose
 * fields are copied onto this instance. Any exception ends in success false with error and result
 * 1. CreateFileRequest.secondToDictionary later reads regionHash and regionId from the filled
 * object.
 */
package com.melneTo;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public class CreateFileResponse extends TransferBaseResponse {
    private long fileId;
    private long fileVerId;
    private String regionHash;
    private int parentFolderId;
    private int storagePlatform;
    private int regionId;
    private int regionType;
    private String regionUrl;
    /**
     * full never sets this; it is only filled through its setter.
     */
    private UploadResponse uploadResponse;
    /**
     * Filled only when the error code is 610 and errorInfo carries ExistedFileId; otherwise it
     * keeps its earlier value.
     */
    private int existsFileId;

    public CreateFileResponse() {
    }

    public void full(HttpResponse httpResponseMessage) throws IOException {
        InputStream content = httpResponseMessage.getEntity().getContent();
        try {
            setContent(IOUtils.toString(content, "UTF-8"));
            // A body that is not valid JSON makes this parse throw, and the outer catch turns that
            // into error 1.
            HashMap<String, Object> map = JSONObject.parseObject(getContent(), new TypeReference<HashMap<String, Object>>() {
            });
            setReturnValue(map);

            // An errorCode of 4 or "ErrorCode4" marks a failure and stops parsing here; any other
            // value goes on to the fields below.
            Object errorCodeValue = getReturnValue().get("errorCode");
            if (errorCodeValue != null && ("4".equals(errorCodeValue.toString()) || "ErrorCode4".equals(errorCodeValue.toString()))) {
                setSuccess(false);
                setErrorCode(4);
                setResult(4);
                return;
            }

            // The value is parsed from its text form, so both 0 and "0" work. A non-numeric value
            // sets error 1 but does not return, so parsing stops later at the nonzero check. If
            // result is absent, errorCode keeps whatever value it held before.
            Object resultValue = getReturnValue().get("result");
            if (resultValue != null) {
                try {
                    int nResult = Integer.parseInt(String.valueOf(resultValue));
                    setErrorCode(nResult);
                    setResult(nResult);
                } catch (NumberFormatException e) {
                    setSuccess(false);
                    setErrorCode(1);
                    setResult(1);
                    System.out.println("CreateFileResponse.Full error  71 ==> ");
                }
            }

            // errorInfo is parsed again as JSON text; for example {"ExistedFileId":42} sets
            // existsFileId to 42. A missing ExistedFileId makes parseInt("null") throw, and the
            // catch then replaces 610 with error 1.
            if (getErrorCode() == 610) {
                Object errorInfoValue = getReturnValue().get("errorInfo");
                if (errorInfoValue != null) {
                    HashMap<String, Object> errorInfo = JSONObject.parseObject(String.valueOf(errorInfoValue), new TypeReference<HashMap<String, Object>>() {
                    });
                    Object existedFileIdValue = errorInfo.get("ExistedFileId");
                    int existedFileId = Integer.parseInt(String.valueOf(existedFileIdValue));
                    setExistsFileId(existedFileId);
                }
            }

            // Only error 0 reaches the data step, so failures never overwrite the region fields.
            if (getErrorCode() != 0) {
                return;
            }

            CreateFileResponse createResult = null;
            Object dataValue = getReturnValue().get("data");
            if (dataValue != null) {
                // fastjson maps the data object's keys onto a second CreateFileResponse through
                // its setters, so keys such as fileId and regionHash land in the matching fields.
                // The error code is then taken from data, and success follows it; result is not
                // copied.
                createResult = JSONObject.parseObject(String.valueOf(dataValue), CreateFileResponse.class);
                createResult.setSuccess(createResult.getErrorCode() == 0);
                setFileId(createResult.getFileId());
                setRegionHash(createResult.getRegionHash());
                setFileVerId(createResult.getFileVerId());
                setParentFolderId(createResult.getParentFolderId());
                setStoragePlatform(createResult.getStoragePlatform());
                setRegionId(createResult.getRegionId());
                setRegionType(createResult.getRegionType());
                setErrorCode(createResult.getErrorCode());
                setSuccess(createResult.isSuccess());
                setRegionUrl(createResult.getRegionUrl());
            } else {
                // With no data there is no file to upload to, so this response fails with error 1.
                setSuccess(false);
                setErrorCode(1);
                setResult(1);
            }
        } catch (Exception ex) {
            // Any runtime failure, including a failed parse or a missing key, lands here and marks
            // the response as failed with code 1.
            System.out.println("CreateFileResponse.Full Exception ==> " + ex.toString());
            setSuccess(false);
            setErrorCode(1);
            setResult(1);
        }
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

    public String getRegionHash() {
        return regionHash;
    }

    public void setRegionHash(String regionHash) {
        this.regionHash = regionHash;
    }

    public int getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public int getStoragePlatform() {
        return storagePlatform;
    }

    public void setStoragePlatform(int storagePlatform) {
        this.storagePlatform = storagePlatform;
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

    public UploadResponse getUploadResponse() {
        return uploadResponse;
    }

    public void setUploadResponse(UploadResponse uploadResponse) {
        this.uploadResponse = uploadResponse;
    }

    public int getExistsFileId() {
        return existsFileId;
    }

    public void setExistsFileId(int existsFileId) {
        this.existsFileId = existsFileId;
    }
}
