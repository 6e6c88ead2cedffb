/*
 * Breaks one rule of a request at a time, restoring the last broken field before breaking the
 * next, so each error code 7 can be pinned on one rule. The 3 GB file then shows that a large size
 * alone is not a reason to refuse.
 */
package com.torroVel;

import com.melneTo.TransferBaseResponse;
import com.obvara.Edoc2Version;
import com.obvara.TransferConfig;
import com.torvoTo.CreateFileRequest;
import com.torvoTo.GetFileRequest;
import com.torvoTo.UpdateFileRequest;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Nothing listens on port 1, so a request that was sent would come back with error code 3, not 7.
 */
public class RefusalTest {
    private final TransferConfig config = new TransferConfig("http://127.0.0.1:1", Edoc2Version.V5_18);

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The reason is the assertion message, so a failure shows what the client said instead of
     * refusing.
     */
    private void assertRefused(TransferBaseResponse response) {
        assertFalse(response.isSuccess());
        assertEquals(response.getReason(), 7, response.getErrorCode());
    }

    @Test
    public void uploadRefusesBadRequestsWithoutSending() throws Exception {
        File file = temp.newFile("a.bin");
        // 100 zero bytes, matching the stated size of 100.
        Files.write(file.toPath(), new byte[100]);
        UploadFileClient client = new UploadFileClient(config);
        CreateFileRequest request = new CreateFileRequest();
        request.setToken("token");
        request.setFileName("a.bin");
        request.setFileSize(100);
        request.setChunkSize(TransferConfig.minChunkSize);

        // Path to a file that does not exist.
        assertRefused(client.createFile(request, new File(temp.getRoot(), "missing.bin").getPath()));
        // Stated size 99 against a real size of 100.
        request.setFileSize(99);
        assertRefused(client.createFile(request, file.getPath()));
        request.setFileSize(100);
        // One byte below the smallest allowed chunk size.
        request.setChunkSize(TransferConfig.minChunkSize - 1);
        assertRefused(client.createFile(request, file.getPath()));
        request.setChunkSize(TransferConfig.minChunkSize);
        // A token of only a space counts as no token.
        request.setToken(" ");
        assertRefused(client.createFile(request, file.getPath()));

        // A file over 2 GB whose size is stated right passes the check and is sent: error code 3.
        File big = temp.newFile("big.bin");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // 3L << 30 is 3 × 1073741824 = 3221225472 bytes, over Integer.MAX_VALUE; setLength
            // extends the file without writing its bytes.
            sparse.setLength(3L << 30);
        }
        request.setToken("token");
        request.setFileSize(big.length());
        assertEquals(3, client.createFile(request, big.getPath()).getErrorCode());
        UpdateFileRequest update = new UpdateFileRequest(1);
        update.setToken("token");
        update.setFileName("big.bin");
        update.setFileSize(big.length());
        update.setChunkSize(TransferConfig.minChunkSize);
        // updateFile gets the same check for the same file and also reaches the connection.
        assertEquals(3, client.updateFile(update, big.getPath()).getErrorCode());
    }

    @Test
    public void downloadRefusesBadRequestsWithoutSending() throws Exception {
        GetFileClient client = new GetFileClient(config);
        GetFileRequest request = new GetFileRequest();
        request.setToken("token");
        request.setFileId(5);
        request.setFileName("there.bin");
        // A file named there.bin is already in the target folder, and getFile is expected to
        // refuse rather than overwrite it.
        temp.newFile("there.bin");
        assertRefused(client.getFile(request, temp.getRoot().getPath()));
        // A name that climbs out of the folder with .. is refused.
        request.setFileName("../outside.bin");
        assertRefused(client.getFile(request, temp.getRoot().getPath()));
        request.setFileName("new.bin");
        request.setFileId(0);
        // fileId 0 with no version id is refused by the form of getFile that takes no folder.
        assertRefused(client.getFile(request));
    }
}
