/*
 * Uploads a local file or stream in two HTTP POST steps and reports the outcome as response
 * objects. First a form post registers the file and returns the region URL and fields that the
 * chunked multipart upload of the content needs next. Path overloads check that the file exists
 * and that its length matches the stated size, then delegate to the stream overloads. createFile
 * resolves an error code of 610 through the request's update strategy, either skipping or
 * switching to updateFile with the same stream. Local input problems return code 7 and non-200
 * replies return code 3.
 */
package com.torroVel;

import com.common.TransportHttpClientFactory;
import com.obvara.TransferConfig;
import com.obvara.UpdateStrategy;
import com.torvoTo.CreateFileRequest;
import com.torvoTo.UpdateFileRequest;
import com.melneTo.CreateFileResponse;
import com.melneTo.TransferBaseResponse;
import com.melneTo.UploadResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

public class UploadFileClient extends EDoc2TransferClient {
    public UploadFileClient(TransferConfig transferConfig) {
        super(transferConfig);
    }


    /**
     * The stream opened here is closed by try-with-resources once the delegated createFile
     * returns, so the whole upload must finish inside that call.
     */
    public CreateFileResponse createFile(CreateFileRequest createRequest, String filePath) throws Exception {
        File file=new File(filePath);
        if (!file.exists()){
            CreateFileResponse createFileResponse = new CreateFileResponse();
            createFileResponse.setReason("文件" + filePath + "在磁盘上找不到");
            createFileResponse.setSuccess(false);
            createFileResponse.setErrorCode(7);
            createFileResponse.setResult(7);
            return createFileResponse;
        }
        try(BufferedInputStream fis=new BufferedInputStream(new FileInputStream(file))) {
            // The file's length must equal the stated size; for example, a 5,000-byte file whose
            // request says 4,096 is refused with code 7 before anything is sent.
            if (file.length() != createRequest.getFileSize()) {
                CreateFileResponse createFileResponse = new CreateFileResponse();
                createFileResponse.setReason("文件" + filePath + "的大小和CreateObjectRequest.FileSize不一致");
                createFileResponse.setSuccess(false);
                createFileResponse.setErrorCode(7);
                createFileResponse.setResult(7);
                return createFileResponse;
            }

            return createFile(createRequest, fis);
        }
    }
    /**
     * Accepts any buffered stream; secondUploadFile reads it from its current position and expects
     * the remaining bytes to match the request's stated file size.
     */
    public CreateFileResponse createFile(CreateFileRequest createRequest, BufferedInputStream stream) throws Exception {
        if(createRequest == null){
            CreateFileResponse createFileResponse = new CreateFileResponse();
            createFileResponse.setReason("参数createRequest必传");
            createFileResponse.setSuccess(false);
            createFileResponse.setErrorCode(7);
            createFileResponse.setResult(7);
            return createFileResponse;
        }

        try{
            createRequest.firstVerify();
        }
        catch (Exception e){
            CreateFileResponse createFileResponse = new CreateFileResponse();
            createFileResponse.setReason(e.getMessage());
            createFileResponse.setSuccess(false);
            createFileResponse.setErrorCode(7);
            createFileResponse.setResult(7);
            return createFileResponse;
        }

        CreateFileResponse createFileResponse = firstCheckAndCreateFile(createRequest.firstToDictionary());
        if (!createFileResponse.isSuccess()) {

            // Only code 610 goes on to the strategy check; any other failure from the first step
            // is returned as it is.
            if (createFileResponse.getErrorCode() != 610) {
                return createFileResponse;
            }

            // A strategy other than Skip or UpdateVersion falls through, and the upload below then
            // proceeds with the failed first-step response.
            if (createRequest.getUpdateStrategy() == UpdateStrategy.Skip) {
                createFileResponse.setReason("存在同名文件，根据策略跳过");
                return createFileResponse;
            } else if (createRequest.getUpdateStrategy() == UpdateStrategy.UpdateVersion) {
                System.out.println("存在同名文件，根据策略升级版本,existsFileId=" + createFileResponse.getExistsFileId());
                // Builds an update request for the existing file id from the failed response,
                // copies the create request's fields onto it, and uploads the same, still unread
                // stream as a new version.
                UpdateFileRequest updateObjectRequest = new UpdateFileRequest(createFileResponse.getExistsFileId());
                updateObjectRequest.setLastModifiedDate(createRequest.getLastModifiedDate());
                updateObjectRequest.setFolderId(createRequest.getFolderId());
                updateObjectRequest.setFileSize(createRequest.getFileSize());
                updateObjectRequest.setFileRemark(createRequest.getFileRemark());
                updateObjectRequest.setFileName(createRequest.getFileName());
                updateObjectRequest.setShareId(createRequest.getShareId());
                updateObjectRequest.setPublishCode(createRequest.getPublishCode());
                updateObjectRequest.setToken(createRequest.getToken());
                updateObjectRequest.setChunkSize(createRequest.getChunkSize());
                return updateFile(updateObjectRequest, stream);
            }
        }

        UploadResponse uploadResponse = secondUploadFile(createRequest, createFileResponse, stream);

        createFileResponse.setUploadResponse(uploadResponse);
        // Copies a failed upload's status, codes and reason onto the outer response, so its
        // isSuccess reflects both steps.
        if (!uploadResponse.isSuccess()) {
            createFileResponse.setSuccess(uploadResponse.isSuccess());
            createFileResponse.setErrorCode(uploadResponse.getErrorCode());
            createFileResponse.setResult(uploadResponse.getResult());
            createFileResponse.setReason(uploadResponse.getReason());
        }

        return createFileResponse;
    }

    /**
     * 更新文件/文件新版本
     */
    public TransferBaseResponse updateFile(UpdateFileRequest updateRequest, String filePath) throws Exception {
        // Declared to return TransferBaseResponse, yet it also returns the CreateFileResponse from
        // the stream overload, so CreateFileResponse must be a subtype of TransferBaseResponse.
        File file=new File(filePath);
        if (!file.exists()){
            TransferBaseResponse transferBaseResponse = new TransferBaseResponse();
            transferBaseResponse.setReason("文件" + filePath + "在磁盘上找不到");
            transferBaseResponse.setSuccess(false);
            transferBaseResponse.setErrorCode(7);
            transferBaseResponse.setResult(7);
            return transferBaseResponse;
        }
        try(BufferedInputStream fileStream = new BufferedInputStream(new FileInputStream(new File(filePath)))) {
            // Same size check as in createFile: the size stated in the request must equal the
            // file's length.
            if (file.length() != updateRequest.getFileSize()) {
                TransferBaseResponse transferBaseResponse = new TransferBaseResponse();
                transferBaseResponse.setReason("文件" + filePath + "的大小和UpdateObjectRequest.FileSize不一致");
                transferBaseResponse.setSuccess(false);
                transferBaseResponse.setErrorCode(7);
                transferBaseResponse.setResult(7);
                return transferBaseResponse;
            }

            return updateFile(updateRequest, fileStream);
        }
    }

    /**
     * Follows the createFile flow without any 610 or strategy handling; it is passed to
     * secondUploadFile, which takes a CreateFileRequest, so UpdateFileRequest must be a subtype of
     * it.
     */
    public  CreateFileResponse updateFile(UpdateFileRequest updateRequest, BufferedInputStream stream) throws Exception {
        if(updateRequest == null){
            CreateFileResponse createFileResponse = new CreateFileResponse();
            createFileResponse.setReason("参数updateRequest必传");
            createFileResponse.setSuccess(false);
            createFileResponse.setErrorCode(7);
            createFileResponse.setResult(7);
            return createFileResponse;
        }

        try{
            updateRequest.firstVerify();
        }
        catch (Exception e){
            CreateFileResponse createFileResponse = new CreateFileResponse();
            createFileResponse.setReason(e.getMessage());
            createFileResponse.setSuccess(false);
            createFileResponse.setErrorCode(7);
            createFileResponse.setResult(7);
            return createFileResponse;
        }

        CreateFileResponse createFileResponse = firstCheckAndCreateFile(updateRequest.firstToDictionary());
        if (!createFileResponse.isSuccess()) {
            return createFileResponse;
        }

        UploadResponse uploadResponse = secondUploadFile(updateRequest, createFileResponse,stream);
        createFileResponse.setUploadResponse(uploadResponse);

        if (!uploadResponse.isSuccess()) {
            createFileResponse.setSuccess(uploadResponse.isSuccess());
            createFileResponse.setErrorCode(uploadResponse.getErrorCode());
            createFileResponse.setResult(uploadResponse.getResult());
            createFileResponse.setReason(uploadResponse.getReason());
        }

        return createFileResponse;
    }


    /**
     * The URL and client are created inside the lambda, so each attempt run by the retry manager
     * gets its own client, which is closed in finally.
     */
    private CreateFileResponse firstCheckAndCreateFile(HashMap<String, String> formData) throws Exception {
        return getRetryManager().execute(() -> {
            String url = getConfig().getFirstUploadRequestUrl();
            HttpClient client = TransportHttpClientFactory.CreateHttpClient(getConfig());
            try {
                HttpPost request = new HttpPost(url);
                fillFormUrlEncodedContent(request, formData);

                HttpResponse response = client.execute(request);

                CreateFileResponse createFileResponse = getResponse(response, CreateFileResponse.class);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    createFileResponse.full(response);
                }
                else {
                    // Consumes the unread body of a non-200 reply before marking the response
                    // failed with code 3.
                    EntityUtils.consume(response.getEntity());
                    createFileResponse.setSuccess(false);
                    createFileResponse.setErrorCode(3);

                    System.out.println("FirstCheckAndCreateFile-251");
                }
                return createFileResponse;
            }
            catch (Exception ex) {
                return getExceptionResponse(ex, url, CreateFileResponse.class);
            }
            finally {
                closeUncachedClient(client);
            }
        }, CreateFileResponse.class);
    }

    private UploadResponse secondUploadFile(CreateFileRequest createRequest,
                                            CreateFileResponse createFileResponse, BufferedInputStream stream) throws Exception {
        // One client is shared by every chunk request and is closed either at the first failed
        // chunk or after the last one.
        String url = getConfig().getSecondUploadRequestUrl(createFileResponse.getRegionUrl());
        HashMap<String, String> formData = createRequest.secondToDictionary(createFileResponse);
        long fileSize = createRequest.getFileSize();
        long chunkSize = createRequest.getChunkSize();

        UploadResponse uploadResponse=new UploadResponse();
        HttpClient client = TransportHttpClientFactory.CreateHttpClient(getConfig());

        stream.mark(0);
        stream.reset();
        long total=0L;
        int chunk = 0;
        int len=0;
        // The position is worked out from the bytes left, which assumes available() reports the
        // remaining file length; e.g. fileSize 2,500,000 and chunkSize 1,048,576 give blocks of
        // 1,048,576, 1,048,576 and 402,848 bytes.
        while(stream.available() > 0){
            long position=fileSize - stream.available();
            int blockSize=(int) Math.min(fileSize - position,chunkSize);
            byte[] buffer=new byte[blockSize];

            // 读满一个分块
            int offset=0;
            int count=blockSize;
            // A single read may return fewer bytes than asked, so reads repeat and advance offset
            // until the block is full; the loop also ends when a read returns 0 or less.
            while ((len = stream.read(buffer, offset, count)) > 0)
            {
                count-=len;
                offset+=len;
                total+=offset;
                if (len == -1 && total != fileSize)
                {
                    UploadResponse lengthErrorResponse = new UploadResponse();
                    lengthErrorResponse.setSuccess(false);
                    lengthErrorResponse.setResult(7);
                    lengthErrorResponse.setErrorCode(7);
                    lengthErrorResponse.setReason("stream.Length和createRequest.FileSize不一致");
                    return lengthErrorResponse;
                }

                if (offset == buffer.length) {
                    break;
                }
            }

            // The same formData map is reused and these two keys are overwritten for each chunk;
            // chunk numbers start at 0.
            formData.put("blockSize", String.valueOf(buffer.length));
            formData.put("chunk", String.valueOf(chunk));

            // The lambda can only capture effectively final locals, so the loop counter is copied
            // first.
            int finalChunk = chunk;
            // Each chunk gets its own retry, and any retry re-sends the same buffer, which is
            // filled once per chunk.
            uploadResponse=getRetryManager().execute(() -> {
                try{
                    HttpPost request = new HttpPost(url);
                    MultipartEntityBuilder multipartEntityBuilder = fillRequestFormData(request, formData);
                    multipartEntityBuilder.addBinaryBody("file",buffer, ContentType.APPLICATION_OCTET_STREAM,createRequest.getFileName());
                    request.setEntity(multipartEntityBuilder.build());
                    long start=System.currentTimeMillis();
                    HttpResponse response = client.execute(request);
                    UploadResponse chunkResponse = getResponse(response, UploadResponse.class);

                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        chunkResponse.full(response);
                    }
                    else {
                        EntityUtils.consume(response.getEntity());
                        chunkResponse.setSuccess(false);
                        chunkResponse.setErrorCode(3);

                        System.out.println("SecondUploadFile-329");
                    }
                    // Logs MiB per second only for successful chunks; e.g. a 1,048,576-byte chunk
                    // that takes 500 ms prints a speed of 2.0.
                    if (getConfig().isOpenSpeedLog() && chunkResponse.getErrorCode() == 0)
                    {
                        long time=System.currentTimeMillis() - start;
                        double speed=buffer.length/(time/1000.0)/1024/1024;
                        System.out.println("uploaded ==> chuck:" + (finalChunk+1) + ", time: " + time + ", speed: " + speed + "M/s");
                    }

                    return chunkResponse;
                }
                catch (Exception ex) {
                    return getExceptionResponse(ex, url, UploadResponse.class);
                }
            }, UploadResponse.class);

            // The first failed chunk ends the upload, so later chunks are never sent.
            if (!uploadResponse.isSuccess()){
                closeUncachedClient(client);
                return uploadResponse;
            }
            chunk++;
        }
        closeUncachedClient(client);
        // Returns the response of the last chunk, or a successful one when the stream had nothing
        // available, as for an empty file, which has no chunks.
        return uploadResponse;

    }

}
