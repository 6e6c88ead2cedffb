/*
 * Interprets a download reply. The error code comes from an nResult header when one is present,
 * and otherwise from the JSON body of a 201 reply. Headers and status code are read from the base
 * class, so they must be populated before full is called. A nonzero code of 633 also sets a reason
 * naming the regionHash. Other statuses leave the codes untouched.
 */
package com.melneTo;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class DownloadResponse extends TransferResponse {

    public void full(HttpResponse httpResponseMessage) throws IOException {
        // The header takes priority. A nonzero header value ends processing, while "0" falls
        // through to the body check. A non-numeric header value makes parseInt throw, and that
        // exception propagates to the caller because nothing here catches it.
        if (getHeaders().containsKey("nResult")) {
            int nResult = Integer.parseInt(getHeaders().get("nResult"));
            if (nResult != 0) {
                setErrorCode(nResult);
                setResult(nResult);
                if (nResult == 633) {
                    this.setReason("regionHash无效");
                }
                return;
            }
        }
        // Only a 201 Created reply has its body read and parsed as a JSON map of strings to
        // values.
        if (this.getStatusCode() == HttpStatus.SC_CREATED) {
            InputStream inputStream = httpResponseMessage.getEntity().getContent();
            String content = IOUtils.toString(inputStream, "UTF-8");
            setContent(content);
            HashMap<String, Object> map = JSONObject.parseObject(getContent(), new TypeReference<HashMap<String, Object>>() {
            });
            this.setReturnValue(map);
            Object nResultValue = getReturnValue().get("nResult");
            if (nResultValue != null) {
                try {
                    int nResult = Integer.parseInt(String.valueOf(nResultValue));
                    setErrorCode(nResult);
                    setResult(nResult);
                    if (nResult == 633) {
                        this.setReason("regionHash无效");
                    }
                } catch (NumberFormatException e) {
                    setSuccess(false);
                    setErrorCode(1);
                    setResult(1);
                    System.out.println("DownloadResponse.Full error  50 ==> ");

                }

            }
        }
    }
}
