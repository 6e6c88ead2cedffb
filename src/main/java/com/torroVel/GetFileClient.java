/*
 * Downloads a stored file in two HTTP GET steps and returns the outcome as response objects
 * instead of throwing for bad input. getFile validates the request and, in the directory overload,
 * the target path, then calls firstCheckDownloadFile, whose response supplies the region URL and
 * fields that secondDownloadFile needs to build its own query. The order is therefore fixed: the
 * second step runs only after the first succeeded. The second step either writes the body to a
 * file under the given directory or hands the open content stream back to the caller, who then
 * owns it.
 */
package com.torroVel;

import com.common.TransportHttpClientFactory;
import com.common.extensions.DictionaryExtensions;
import com.obvara.TransferConfig;
import com.torvoTo.GetFileRequest;
import com.melneTo.DownloadResponse;
import com.melneTo.GetFileResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class GetFileClient extends EDoc2TransferClient {
    public GetFileClient(TransferConfig transferConfig) {
        super(transferConfig);
    }

    /**
     * Input problems never throw: a null request, a failed firstVerify, a blank directory or name,
     * a name that escapes the directory, or an existing target file all come back as a failed
     * response with error and result code 7.
     */
    public GetFileResponse getFile(GetFileRequest getFileRequest,String directoryPath) throws Exception{
        if (getFileRequest == null) {
            GetFileResponse getFileResponse = new GetFileResponse();
            getFileResponse.setReason("参数getFileRequest必传");
            getFileResponse.setSuccess(false);
            getFileResponse.setErrorCode(7);
            getFileResponse.setResult(7);
            return getFileResponse;
        }

        // Stays empty unless every check in the try block passes, and only then is it handed to
        // secondDownloadFile.
        String filePath="";
        try{
            getFileRequest.firstVerify();

            if (StringUtils.isBlank(directoryPath)) {
                throw new NullArgumentException("paramater directoryPath is empty");
            }
            if (StringUtils.isBlank(getFileRequest.getFileName())) {
                throw new NullArgumentException("paramater FileName is empty");
            }

            // Ensures a trailing separator so that plain concatenation forms the path, e.g.
            // "/data/out" becomes "/data/out/" and the name "a.txt" gives "/data/out/a.txt".
            char pathChar=File.separatorChar;
            if (!directoryPath.endsWith(String.valueOf(pathChar))){
                directoryPath+=pathChar;
            }

            // mkdir creates only the last directory level, so the parent of directoryPath must
            // already exist.
            File file = new File(directoryPath);
            if(!file.exists()){//判断文件夹是否存在
                //创建一个文件夹
                file.mkdir();
            }

            filePath=directoryPath + getFileRequest.getFileName();
            // Both paths are resolved canonically before comparing, so a name such as
            // "sub/../../x.txt" resolves outside baseDir and is refused, and a name of "."
            // resolves to baseDir itself and is refused as well.
            File baseDir = new File(directoryPath).getCanonicalFile();
            File targetFile = new File(filePath).getCanonicalFile();
            if (!targetFile.toPath().startsWith(baseDir.toPath()) || targetFile.equals(baseDir)) {
                throw new IllegalArgumentException("paramater FileName must stay inside directoryPath");
            }
            // An existing file at the target is never overwritten; the call returns code 7 before
            // any network request is made.
            File fileEntity = new File(filePath);
            if(fileEntity.exists()){ //同名文件已经存在，不允许操作
                GetFileResponse getFileResponse = new GetFileResponse();
                getFileResponse.setReason("文件已存在A ==> " + filePath);
                getFileResponse.setSuccess(false);
                getFileResponse.setErrorCode(7);
                getFileResponse.setResult(7);
                return getFileResponse;
            }
        }
        catch (Exception e){
            GetFileResponse getFileResponse = new GetFileResponse();
            getFileResponse.setReason(e.getMessage());
            getFileResponse.setSuccess(false);
            getFileResponse.setErrorCode(7);
            getFileResponse.setResult(7);
            return getFileResponse;
        }

        GetFileResponse getFileResponse = firstCheckDownloadFile(getFileRequest);
        if(!getFileResponse.isSuccess()){
            return getFileResponse;
        }

        // The outer response keeps the success flag from the first step, so a failed download
        // shows only in the attached DownloadResponse, which callers must check.
        DownloadResponse downloadResponse = secondDownloadFile(getFileRequest, getFileResponse,filePath);

        getFileResponse.setDownloadResponse(downloadResponse);
        return getFileResponse;
    }

    /**
     * Same two-step flow as the directory overload but without path checks; the content comes back
     * as an open stream inside the DownloadResponse.
     */
    public GetFileResponse getFile(GetFileRequest getFileRequest) throws Exception {
        if (getFileRequest == null) {
            GetFileResponse getFileResponse = new GetFileResponse();
            getFileResponse.setReason("参数getFileRequest必传");
            getFileResponse.setSuccess(false);
            getFileResponse.setErrorCode(7);
            getFileResponse.setResult(7);
            return getFileResponse;
        }

        try {
            getFileRequest.firstVerify();
        }
        catch (Exception e){
            GetFileResponse getFileResponse = new GetFileResponse();
            getFileResponse.setReason(e.getMessage());
            getFileResponse.setSuccess(false);
            getFileResponse.setErrorCode(7);
            getFileResponse.setResult(7);
            return getFileResponse;
        }

        GetFileResponse getFileResponse = firstCheckDownloadFile(getFileRequest);
        if(!getFileResponse.isSuccess()){
            return getFileResponse;
        }
        DownloadResponse downloadResponse = secondDownloadFile(getFileRequest, getFileResponse);

        getFileResponse.setDownloadResponse(downloadResponse);
        return getFileResponse;
    }



    /**
     * Sends the request fields as a query string to the first download URL; on HTTP 200 the
     * response is filled from the buffered entity and stamped with the request's file and version
     * ids, otherwise it is marked failed with code 3; exceptions become a response from
     * getExceptionResponse, and the client is closed in finally on every path.
     */
    private GetFileResponse firstCheckDownloadFile(GetFileRequest getFileRequest) throws Exception {
        String queryString = DictionaryExtensions.ToQueryString(getFileRequest.firstToDictionary());
        String url = getConfig().getFirstDownloadRequestUrl() + queryString;

        // Unlike the two second-step methods, this call passes 1 as an extra leading argument to
        // the retry manager.
        return getRetryManager().execute(1, () -> {
            HttpClient client = TransportHttpClientFactory.CreateHttpClient(getConfig());
            try{
                HttpGet request = new HttpGet(url);
                HttpResponse response = client.execute(request);

                //下面这步获取输入流不能丢，至关重要，如果不获取转入流，下次连接会出错，导致第二次上传不会成功或者会出现异常错误
                HttpEntity entity = response.getEntity();
                //将HttpEntity类型转换为一个可以多次读取的类型实体,否则第二次获取会出现错误
                entity = new BufferedHttpEntity(entity);


                GetFileResponse getFileResponse = getResponse(response, GetFileResponse.class);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    getFileResponse.full(entity);
                    getFileResponse.setFileId(getFileRequest.getFileId());
                    getFileResponse.setFileVerId(getFileRequest.getFileVerId());
                } else {
                    getFileResponse.setSuccess(false);
                    getFileResponse.setErrorCode(3);

                    System.out.println("FirstCheckDownloadFile-114");
                }

                return getFileResponse;
            }
            catch (Exception ex){
                return getExceptionResponse(ex, url, GetFileResponse.class);
            }
            finally {
                closeUncachedClient(client);
            }
        }, GetFileResponse.class);
    }

    /**
     * Builds its query from both the request and the first-step response, and targets the region
     * URL that the first step returned.
     */
    public DownloadResponse secondDownloadFile(GetFileRequest getFileRequest, GetFileResponse getFileResponse,String filePath) throws Exception {
        String queryString = DictionaryExtensions.ToQueryString(getFileRequest.secondToDictionary(getFileResponse));
        // A raw '|' is not a legal URI character and would make the HttpGet constructor throw, so
        // it is percent-encoded as %7C before the request is built.
        String url = (getConfig().getSecondDownloadRequestUrl(getFileResponse.getRegionUrl()) + queryString).replace("|", "%7C");

        return getRetryManager().execute(() -> {
            HttpClient client = TransportHttpClientFactory.CreateHttpClient(getConfig());
            try{
                HttpGet request = new HttpGet(url);
                HttpResponse response = client.execute(request);


                DownloadResponse downloadResponse = getResponse(response, DownloadResponse.class);

                // A 200 status fills the response from the HTTP response; any other status is
                // marked failed with code 3.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    downloadResponse.full(response);
                } else {
                    downloadResponse.setSuccess(false);
                    downloadResponse.setErrorCode(3);

                    System.out.println("SecondDownloadFile-147");
                }

                // Any nonzero error code after parsing stops the write, so no local file is
                // created for a failed download; the unread body is consumed to free the connection.
                if (downloadResponse.getErrorCode()!=0){
                    EntityUtils.consume(response.getEntity());
                    return downloadResponse;
                }

                //将响应内容写入本地文件
                try(OutputStream output=new FileOutputStream(new File(filePath))) {
                    try(InputStream in = response.getEntity().getContent()) {
                        // Copies the body in blocks of up to 1,024,000 bytes, writing only the
                        // count each read returned, until read signals end of stream with -1; the
                        // output file is created only at this point.
                        int maxLength=1024000;
                        byte[] buffer = new byte[maxLength];
                        int len = 0;
                        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                            output.write(buffer, 0, len);
                        }
                    }
                }

                // Success is set only after the whole body has been copied; an exception during
                // the copy goes to the catch block below instead.
                downloadResponse.setErrorCode(0);
                downloadResponse.setResult(0);
                downloadResponse.setSuccess(true);

                return downloadResponse;
            }
            catch (Exception ex){
                return getExceptionResponse(ex, url, DownloadResponse.class);
            }
            finally {
                // Closing in finally covers the success, failure and exception paths alike, which
                // is possible because the file is fully written before returning.
                closeUncachedClient(client);
            }
        }, DownloadResponse.class);
    }

    /**
     * Has no finally block: on success the client stays open because the returned stream still
     * reads through it, and the client is closed only on the error-code and exception paths.
     */
    private DownloadResponse secondDownloadFile(GetFileRequest getFileRequest, GetFileResponse getFileResponse) throws Exception {
        String queryString = DictionaryExtensions.ToQueryString(getFileRequest.secondToDictionary(getFileResponse));
        String url = (getConfig().getSecondDownloadRequestUrl(getFileResponse.getRegionUrl()) + queryString).replace("|", "%7C");

        return getRetryManager().execute(() -> {
            HttpClient client = TransportHttpClientFactory.CreateHttpClient(getConfig());
            try{
                HttpGet request = new HttpGet(url);
                HttpResponse response = client.execute(request);


                DownloadResponse downloadResponse = getResponse(response, DownloadResponse.class);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    downloadResponse.full(response);
                } else {
                    downloadResponse.setSuccess(false);
                    downloadResponse.setErrorCode(3);

                    System.out.println("SecondDownloadFile-147");
                }

                if (downloadResponse.getErrorCode()!=0){
                    EntityUtils.consume(response.getEntity());
                    closeUncachedClient(client);
                    return downloadResponse;
                }

                // The stream is handed to the caller, who must read and close it; this method does
                // not close the response, nor the client that reads it.
                downloadResponse.setStream(response.getEntity().getContent());
                downloadResponse.setErrorCode(0);
                downloadResponse.setResult(0);
                downloadResponse.setSuccess(true);
                return downloadResponse;
            }
            catch (Exception ex){
                // Closes the client here, since the exception path has no stream to hand back.
                closeUncachedClient(client);
                return getExceptionResponse(ex, url, DownloadResponse.class);
            }
        }, DownloadResponse.class);
    }



}
