/*
 * Uploads one local file and downloads it again, with one TransferConfig shared by
 * UploadFileClient and GetFileClient. The download asks for the fileId read from the upload's
 * response, so it depends on the upload having produced one. The local file's name is reused as
 * the downloaded file's name. Each step prints its success flag, error code, reason and ids.
 */
package com.example;

import com.melneTo.CreateFileResponse;
import com.melneTo.GetFileResponse;
import com.obvara.Edoc2Version;
import com.obvara.TransferConfig;
import com.obvara.UpdateStrategy;
import com.torroVel.GetFileClient;
import com.torroVel.UploadFileClient;
import com.torvoTo.CreateFileRequest;
import com.torvoTo.GetFileRequest;

import java.io.File;

/**
 * Uploads a local file into folder 1 in 5 MB chunks (a same-named file gets a new version), then
 * downloads it by its fileId into a folder; the speed log prints each chunk.
 * Arguments: serverUrl token localFile downloadFolder
 */
public class TransferExample {
    public static void main(String[] args) throws Exception {
        // args[0] is read first, so a call with no arguments ends in
        // ArrayIndexOutOfBoundsException before any request is built.
        TransferConfig config = new TransferConfig(args[0], Edoc2Version.V5_18);
        config.setOpenSpeedLog(true);
        File file = new File(args[2]);

        CreateFileRequest createRequest = new CreateFileRequest();
        createRequest.setToken(args[1]);
        createRequest.setFileName(file.getName());
        // File.length() is 0 for a missing file. RefusalTest expects createFile to refuse, with
        // error code 7, a missing path or a stated size that differs from the real one.
        createRequest.setFileSize(file.length());
        createRequest.setFolderId(1);
        createRequest.setChunkSize(TransferConfig.minChunkSize);
        createRequest.setUpdateStrategy(UpdateStrategy.UpdateVersion);
        CreateFileResponse created = new UploadFileClient(config).createFile(createRequest, file.getPath());
        System.out.println("upload: success=" + created.isSuccess() + " errorCode=" + created.getErrorCode()
                + " reason=" + created.getReason() + " fileId=" + created.getFileId() + " fileVerId=" + created.getFileVerId());

        GetFileRequest getRequest = new GetFileRequest();
        getRequest.setToken(args[1]);
        getRequest.setFileId(created.getFileId());
        getRequest.setFileName(file.getName());
        GetFileResponse got = new GetFileClient(config).getFile(getRequest, args[3]);
        System.out.println("download: success=" + got.isSuccess() + " errorCode=" + got.getErrorCode()
                + " reason=" + got.getReason() + " fileId=" + got.getFileId() + " fileVerId=" + got.getFileVerId()
                + (got.getDownloadResponse() == null ? "" : " download success=" + got.getDownloadResponse().isSuccess()
                + " errorCode=" + got.getDownloadResponse().getErrorCode() + " reason=" + got.getDownloadResponse().getReason()));
    }
}
