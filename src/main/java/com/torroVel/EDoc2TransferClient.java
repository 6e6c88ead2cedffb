/*
 * Base class for the transfer clients. It holds the configuration and a retry manager built from
 * it, encodes form data into request bodies, and turns either an HTTP reply or a thrown exception
 * into a TransferBaseResponse subclass, so callers see one result type. EDoc2ApiClient wraps each
 * request in the retry manager, converts the outcome through getResponse or getExceptionResponse,
 * and releases the client with closeUncachedClient. Dispose closes a client once per instance.
 */
package com.torroVel;

import com.common.extensions.HttpExtensions;
import com.common.retry.TransferRetryManager;
import com.obvara.TransferConfig;
import com.melneTo.TransferBaseResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.NullArgumentException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Http请求REST基类
 */
public class EDoc2TransferClient {

    public EDoc2TransferClient(TransferConfig transferConfig) {
        if (transferConfig == null) {
            throw new NullArgumentException("transferConfig is null");
        }
        this.config = transferConfig;
        // The retry count is copied from the configuration only here, and setConfig later does not
        // rebuild the retry manager.
        this.retryManager = new TransferRetryManager().setRetryCount(this.config.getMaxErrorRetry());
    }

    /**
     * 迁移配置
     */
    private TransferConfig config;

    /**
     * 重试管理器
     */
    private TransferRetryManager retryManager;

    /**
     * 根据key、value填充http请求的form-urlencoded数据
     *
     * @param request
     * @param formData
     */
    public void fillFormUrlEncodedContent(HttpEntityEnclosingRequestBase request, HashMap<String, String> formData) {
        // A null map is treated as empty, which gives a body with no fields.
        if (formData == null)
            formData = new HashMap<>();
        ArrayList<NameValuePair> keyValuePairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : formData.entrySet()) {
            keyValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Pairs are url-encoded as UTF-8, and their order follows HashMap iteration.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(keyValuePairs, StandardCharsets.UTF_8);
        request.setEntity(formEntity);
    }


    /**
     * 根据key、value填充http请求的form-data数据
     *
     * @param request
     * @param formData
     */
    public MultipartEntityBuilder fillRequestFormData(HttpEntityEnclosingRequestBase request, HashMap<String, String> formData) {
        if (formData == null)
            formData = new HashMap<>();
        // The builder is returned unbuilt, so the caller adds any further parts, builds it and
        // sets the entity.
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        // Each field becomes a text part in UTF-8.
        ContentType contentType = ContentType.create("text/plain", Charset.forName("UTF-8"));
        for (Map.Entry<String, String> entry : formData.entrySet()) {
            multipartEntityBuilder.addTextBody(entry.getKey(), entry.getValue(), contentType);
        }
        return multipartEntityBuilder;
    }

    /**
     * 根据HttpResponse获取返回数据
     *
     * @param rsp
     * @param clazz 类型：返回数据的类型，必须是TransferBaseResponse的子类
     * @return
     */
    public <T extends TransferBaseResponse> T getResponse(HttpResponse rsp, Class<T> clazz) throws Exception {
        // clazz needs an accessible no-argument constructor, because newInstance creates the
        // result.
        T result = clazz.newInstance();
        result.setStatusCode(rsp.getStatusLine().getStatusCode());
        result.setHeaders(HttpExtensions.toDictionary(rsp.getAllHeaders()));
        // The reason is the reply's toString, which for HttpClient replies includes the status
        // line.
        result.setReason(rsp.toString());
        // A negative length means the entity did not report one.
        result.setContentLength(rsp.getEntity().getContentLength());
        return result;
    }

    /**
     * 根据异常获取返回数据
     *
     * @param ex
     * @param url
     * @param clazz 类型：返回数据的类型，必须是TransferBaseResponse的子类
     * @return
     */
    public <T extends TransferBaseResponse> T getExceptionResponse(Exception ex, String url, Class<T> clazz) throws Exception {
        // Error code 3 is set on every path, matching the non-200 branch in EDoc2ApiClient.
        T result = clazz.newInstance();
        result.setErrorCode(3);
        HttpResponseException rsp = ex instanceof HttpResponseException ? (HttpResponseException) ex : null;
        // An HttpResponseException keeps its real status, so a 503 fails the 2xx check and is
        // retried. Any other exception becomes 400, which is retried too.
        if (rsp != null) {
            result.setStatusCode(rsp.getStatusCode());
            result.setReason(rsp.getMessage());
        } else {
            result.setStatusCode(HttpStatus.SC_BAD_REQUEST);
            result.setReason(ex.getMessage());
        }
        return result;
    }

    /**
     * Closes a client that TransportHttpClientFactory made for one call; the cached client is
     * shared by every call and stays open until Dispose.
     */
    protected void closeUncachedClient(HttpClient client) throws IOException {
        if (!config.isCacheHttpClient()) {
            ((CloseableHttpClient) client).close();
        }
    }

    /**
     * Set by the first Dispose call. It is package-visible and never cleared.
     */
    boolean disposed = false;

    public void Dispose(HttpClient client) {
        Dispose(true, (CloseableHttpClient) client);
    }

    /**
     * Runs once per instance: after the first call, every later one returns at once, even for a
     * different client. With disposing false, only the flag is set and the client stays open.
     */
    protected void Dispose(boolean disposing, CloseableHttpClient client) {
        if (disposed) {
            return;
        }
        if (disposing) {
            // clean up managed resources
            try {
                client.close();
            } catch (IOException e) {
                // A failure to close is printed and swallowed, and the instance still counts as
                // disposed.
                e.printStackTrace();
            }
        }
        disposed = true;
    }


    public TransferConfig getConfig() {
        return config;
    }

    public void setConfig(TransferConfig config) {
        this.config = config;
    }

    public TransferRetryManager getRetryManager() {
        return retryManager;
    }

    public void setRetryManager(TransferRetryManager retryManager) {
        this.retryManager = retryManager;
    }


}
