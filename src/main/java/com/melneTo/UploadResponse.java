/*
 * Turns the reply to an upload request into status by mapping its JSON onto UploadProgress. A
 * blank body gives error and result 4302 with a fixed reason. Otherwise success is true only when
 * the progress error code is 0, and result, errorCode and reason are copied from it. An exception
 * also gives 4302, with the exception message as the reason.
 */
package com.melneTo;

import com.alibaba.fastjson.JSONObject;
import com.obvara.UploadProgress;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;

public class UploadResponse extends TransferBaseResponse {

    /**
     * Holds the last parsed progress, and stays null when the body was blank.
     */
    public UploadProgress uploadProgress;

    public void full(HttpResponse httpResponseMessage) {
        try {
            InputStream is = httpResponseMessage.getEntity().getContent();
            String content = IOUtils.toString(is, "UTF-8");
            this.setContent(content);
            // isBlank treats null, empty and whitespace-only text alike, so any of these counts as
            // "no answer".
            if (StringUtils.isBlank(getContent())) {
                setSuccess(false);
                setErrorCode(4302);
                setResult(4302);
                setReason("请求成功，但transport未返回任何信息");

                return;
            }
            uploadProgress = JSONObject.parseObject(getContent(), UploadProgress.class);
            this.setSuccess(uploadProgress.getErrorCode() == 0);
            this.setResult(uploadProgress.getErrorCode());
            this.setErrorCode(uploadProgress.getErrorCode());
            this.setReason(uploadProgress.getMessage());
        } catch (Exception ex) {
            setSuccess(false);
            this.setReason(ex.getMessage());
            this.setErrorCode(4302);
            this.setResult(4302);
            System.out.println("UploadResponse.Full ==> " + ex.toString());
        }

    }
}
