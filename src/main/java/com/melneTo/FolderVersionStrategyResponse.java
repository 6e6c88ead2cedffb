/*
 * Reads the reply that gives a folder's version strategy. full parses the UTF-8 body as a map and
 * applies the same errorCode 4 check as the other responses. It then requires nResult: a nonzero
 * value stops with that code, and zero leads to deserializing verStrategy into versionStrategy and
 * setting success to true.
 */
package com.melneTo;

import com.alibaba.fastjson.JSONObject;
import com.obvara.FolderVersionStrategy;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public class FolderVersionStrategyResponse extends TransferBaseResponse {

    /**
     * Stays null unless the reply has a zero nResult and contains verStrategy.
     */
    public FolderVersionStrategy versionStrategy;

    public void full(HttpResponse response) {
        try {
            InputStream is = response.getEntity().getContent();
            String content = IOUtils.toString(is, "UTF-8");
            this.setContent(content);
            Map returnValue = JSONObject.parseObject(getContent(), Map.class);

            // The same errorCode test as the other responses.
            Object val = returnValue.get("errorCode");
            if (val != null && ("4".equals(val.toString()) || "ErrorCode4".equals(val.toString()))) {
                setSuccess(false);
                setErrorCode(4);
                setResult(4);
                return;
            }

            Object result = returnValue.get("nResult");
            // There is no null check here, unlike other responses. An absent nResult makes
            // parseInt("null") throw, and the catch sets error 1.
            int nResult = Integer.parseInt(String.valueOf(result));
            setErrorCode(nResult);
            setResult(nResult);
            if (getErrorCode() != 0) {
                return;
            }

            Object verStrategy = returnValue.get("verStrategy");
            // A reply without verStrategy still counts as success, with versionStrategy left null.
            if (verStrategy != null) {
                versionStrategy = JSONObject.parseObject(String.valueOf(verStrategy), FolderVersionStrategy.class);
            }
            this.setSuccess(true);
        } catch (Exception ex) {
            System.out.println("FolderVersionStrategyResponse.Full Exception ==>" + ex.toString());
            this.setSuccess(false);
            setErrorCode(1);
            setResult(1);
        }
    }

}
