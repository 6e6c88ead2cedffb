/*
 * Adds a lookup of a folder's version strategy to the base transfer client. A request with a
 * non-positive id is answered locally with an error response. Otherwise a form POST to the WebCore
 * address runs under the retry manager, and each attempt builds a response either from the HTTP
 * reply or from a caught exception.
 */
package com.torroVel;

import com.common.TransportHttpClientFactory;
import com.obvara.TransferConfig;
import com.torvoTo.FolderVersionStrategyRequest;
import com.melneTo.FolderVersionStrategyResponse;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class EDoc2ApiClient extends EDoc2TransferClient {

    public EDoc2ApiClient(TransferConfig transferConfig) {
        super(transferConfig);
    }

    /**
     * 获取目标路径策略
     *
     * @param request 获取目标策略请求参数
     * @return {@link FolderVersionStrategyResponse 目标路径策略返回}
     */
    private FolderVersionStrategyResponse getFolderVersionStrategy(FolderVersionStrategyRequest request) throws Exception {
        // Rejected without any network call: success is false, and both the error code and the
        // result are set to 7.
        if (request.getFileId() <= 0) {
            FolderVersionStrategyResponse folderVersionStrategyResponse = new FolderVersionStrategyResponse();
            folderVersionStrategyResponse.setReason("folderId不合法");
            folderVersionStrategyResponse.setSuccess(false);
            folderVersionStrategyResponse.setErrorCode(7);
            folderVersionStrategyResponse.setResult(7);
            return folderVersionStrategyResponse;
        }
        HashMap<String, String> formData = new HashMap<>();
        // Relies on the base address ending in "/", which the TransferConfig constructor ensures.
        String url = getConfig().geteDoc2Url()+"WebCore";
        // Each attempt takes a client, closed after it unless cached. Exceptions are turned into a
        // response with status 400, so they are retried like any other failure.
        return getRetryManager().execute(() -> {
            HttpClient client = TransportHttpClientFactory.CreateHttpClient(getConfig());
            try {
                HttpPost requestMessage = new HttpPost(url);
                this.fillFormUrlEncodedContent(requestMessage,formData);
                HttpResponse response = client.execute(requestMessage);
                FolderVersionStrategyResponse result = this.getResponse(response, FolderVersionStrategyResponse.class);
                //不管请求能不能成功，都传出去吧
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    result.full(response);
                }
                else {
                    // Consuming the entity releases the reply's content stream before the client
                    // is closed or reused.
                    EntityUtils.consume(response.getEntity());
                    result.setSuccess(false);
                    result.setErrorCode(3);
                    System.out.println("GetFolderVersionStrategy-100");
                }
                return result;
            } catch (Exception ex) {
                return getExceptionResponse(ex, url, FolderVersionStrategyResponse.class);
            } finally {
                closeUncachedClient(client);
            }
        }, FolderVersionStrategyResponse.class);
    }
}
