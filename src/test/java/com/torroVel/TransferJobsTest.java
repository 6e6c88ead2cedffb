/*
 * Runs full upload and download jobs against one DocumentServerStub started for the whole class,
 * comparing downloaded bytes with what was sent. It also checks same-name strategies, version
 * updates, streaming downloads, the HTTP client cache and Dispose. Two tests start their own
 * servers: one accepts but never answers, and one fails every call; they count retries and show
 * that failed answers give their connections back. The stub's state lasts across tests, so each
 * test uses its own folder id to keep file names apart.
 */
package com.torroVel;

import com.common.TransportHttpClientFactory;
import com.melneTo.CreateFileResponse;
import com.melneTo.GetFileResponse;
import com.melneTo.TransferBaseResponse;
import com.obvara.Edoc2Version;
import com.obvara.TransferConfig;
import com.obvara.UpdateStrategy;
import com.stub.DocumentServerStub;
import com.torvoTo.CreateFileRequest;
import com.torvoTo.GetFileRequest;
import com.torvoTo.UpdateFileRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class TransferJobsTest {
    private static final int MB = 1024 * 1024;
    private static DocumentServerStub stub;
    private static TransferConfig config;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new DocumentServerStub(0);
        config = new TransferConfig(stub.url(), Edoc2Version.V5_18);
        // Two retries and a 10000 ms connect and socket timeout. With caching on, every test using
        // this config goes through the first client the factory cached.
        config.setMaxErrorRetry(2);
        config.setTimeout(10000);
        config.setCacheHttpClient(true);
        config.setOpenSpeedLog(true);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        new Random().nextBytes(bytes);
        return bytes;
    }

    /**
     * A fresh file in the temporary folder on each call, removed with the folder after the test.
     */
    private String localFile(byte[] content) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    /**
     * The stated size is the content's length, so the size check passes. T keeps the subtype, so
     * an UpdateFileRequest comes back as one.
     */
    private <T extends CreateFileRequest> T fill(T request, String name, int folderId, byte[] content) {
        request.setToken("token");
        request.setFileName(name);
        request.setFolderId(folderId);
        request.setFileSize(content.length);
        request.setChunkSize(TransferConfig.minChunkSize);
        return request;
    }

    private CreateFileResponse create(String name, int folderId, byte[] content, UpdateStrategy strategy) throws Exception {
        CreateFileRequest request = fill(new CreateFileRequest(), name, folderId, content);
        request.setUpdateStrategy(strategy);
        return new UploadFileClient(config).createFile(request, localFile(content));
    }

    /**
     * Callers pass 0 for the id they do not use. download(id, 0) returns the file's latest
     * complete version, and download(0, verId) returns one given version.
     */
    private GetFileRequest getRequest(long fileId, long fileVerId) {
        GetFileRequest request = new GetFileRequest();
        request.setToken("token");
        request.setFileId(fileId);
        request.setFileVerId(fileVerId);
        request.setFileName("got.bin");
        return request;
    }

    private byte[] download(long fileId, long fileVerId) throws Exception {
        // A folder name that does not exist yet, so each download also relies on getFile creating
        // the folder.
        File folder = new File(temp.getRoot(), "d" + System.nanoTime());
        GetFileResponse response = new GetFileClient(config).getFile(getRequest(fileId, fileVerId), folder.getPath());
        assertTrue(response.getReason(), response.isSuccess());
        assertTrue(response.getDownloadResponse().isSuccess());
        return Files.readAllBytes(new File(folder, "got.bin").toPath());
    }

    @Test
    public void createFileInChunksThenDownloadIntoFolder() throws Exception {
        // 12 MB in chunks of minChunkSize takes several chunk uploads, which the stub joins in
        // index order only once all have arrived.
        byte[] content = randomBytes(12 * MB);
        CreateFileResponse created = create("big.bin", 1, content, UpdateStrategy.Skip);
        assertTrue(created.getReason(), created.isSuccess());
        assertTrue(created.getUploadResponse().isSuccess());
        assertArrayEquals(content, download(created.getFileId(), 0));

        // A zero-byte file still gets an id and downloads as zero bytes. The stub completes such a
        // version at creation, because no chunk will come.
        CreateFileResponse empty = create("empty.bin", 1, new byte[0], UpdateStrategy.Skip);
        assertTrue(empty.getReason(), empty.isSuccess());
        assertArrayEquals(new byte[0], download(empty.getFileId(), 0));
    }

    @Test
    public void sameNameIsSkippedOrUploadedAsNewVersion() throws Exception {
        byte[] first = randomBytes(6 * MB);
        CreateFileResponse created = create("same.bin", 2, first, UpdateStrategy.Skip);
        assertTrue(created.isSuccess());

        // The same name in folder 2 under Skip gives error 610 with the skip reason, and the first
        // content stays what a download returns.
        CreateFileResponse skipped = create("same.bin", 2, randomBytes(6 * MB), UpdateStrategy.Skip);
        assertFalse(skipped.isSuccess());
        assertEquals(610, skipped.getErrorCode());
        assertEquals("存在同名文件，根据策略跳过", skipped.getReason());
        assertArrayEquals(first, download(created.getFileId(), 0));

        byte[] second = randomBytes(6 * MB);
        // UpdateVersion keeps the file id and adds a version id. The file now downloads as the
        // second content, while the first stays reachable by its version id.
        CreateFileResponse updated = create("same.bin", 2, second, UpdateStrategy.UpdateVersion);
        assertTrue(updated.getReason(), updated.isSuccess());
        assertEquals(created.getFileId(), updated.getFileId());
        assertNotEquals(created.getFileVerId(), updated.getFileVerId());
        assertArrayEquals(second, download(created.getFileId(), 0));
        assertArrayEquals(first, download(0, created.getFileVerId()));
    }

    @Test
    public void updateFileUploadsNewVersion() throws Exception {
        CreateFileResponse created = create("upd.bin", 3, randomBytes(100), UpdateStrategy.Skip);
        byte[] second = randomBytes(200);
        // The file id goes in the constructor; name, folder and size are filled as for a new file.
        UpdateFileRequest request = fill(new UpdateFileRequest(created.getFileId()), "upd.bin", 3, second);
        TransferBaseResponse updated = new UploadFileClient(config).updateFile(request, localFile(second));
        assertTrue(updated.getReason(), updated.isSuccess());
        assertArrayEquals(second, download(created.getFileId(), 0));
    }

    @Test
    public void getFileAsStream() throws Exception {
        byte[] content = randomBytes(3000);
        CreateFileResponse created = create("stream.bin", 4, content, UpdateStrategy.Skip);
        // The form without a folder hands back the body as a stream, which try-with-resources
        // closes after it is read in full.
        GetFileResponse response = new GetFileClient(config).getFile(getRequest(created.getFileId(), 0));
        assertTrue(response.isSuccess());
        try (InputStream stream = response.getDownloadResponse().getStream()) {
            assertArrayEquals(content, IOUtils.toByteArray(stream));
        }
    }

    @Test
    public void cachedClientIsHandedOutAgain() {
        // The cached config gets the same client twice; a config without caching gets a new client
        // on each call.
        assertSame(TransportHttpClientFactory.CreateHttpClient(config), TransportHttpClientFactory.CreateHttpClient(config));
        TransferConfig uncached = new TransferConfig(stub.url(), Edoc2Version.V5_18);
        assertNotSame(TransportHttpClientFactory.CreateHttpClient(uncached), TransportHttpClientFactory.CreateHttpClient(uncached));
    }

    @Test
    public void disposeClosesTheClient() throws Exception {
        TransferConfig uncached = new TransferConfig(stub.url(), Edoc2Version.V5_18);
        CloseableHttpClient client = TransportHttpClientFactory.CreateHttpClient(uncached);
        // Dispose must close the client, because a closed Apache client throws
        // IllegalStateException when asked to send.
        new GetFileClient(uncached).Dispose(client);
        try {
            client.execute(new HttpGet(stub.url()));
            fail("a disposed client still sends");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Each attempt opens a connection that the server accepts and never answers, so each one ends
     * at the 300 ms socket timeout. Three accepted sockets show three attempts for maxErrorRetry
     * 3. The 20 s limit fails a run that would wait for ever.
     */
    @Test(timeout = 20000)
    public void silentServerTimesOutAfterRetriesWithErrorCode3() throws Exception {
        List<Socket> accepted = new ArrayList<>();
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread acceptor = new Thread(() -> {
                try {
                    // Accepts until the try block closes the server socket, which makes accept
                    // throw and ends the thread. The accepted sockets are kept, so they stay open
                    // and silent.
                    while (true) {
                        Socket socket = silent.accept();
                        synchronized (accepted) {
                            accepted.add(socket);
                        }
                    }
                } catch (Exception closed) {
                }
            });
            // A daemon thread cannot keep the JVM running after the tests.
            acceptor.setDaemon(true);
            acceptor.start();

            TransferConfig silentConfig = new TransferConfig("http://127.0.0.1:" + silent.getLocalPort(), Edoc2Version.V5_18);
            silentConfig.setTimeout(300);
            silentConfig.setMaxErrorRetry(3);
            byte[] content = randomBytes(10);
            CreateFileResponse response = new UploadFileClient(silentConfig).createFile(
                    fill(new CreateFileRequest(), "x.bin", 1, content), new BufferedInputStream(new ByteArrayInputStream(content)));
            assertFalse(response.isSuccess());
            // The server sends no status at all, so the expected 400 can only come from the client
            // side.
            assertEquals(3, response.getErrorCode());
            assertEquals(400, response.getStatusCode());
            // Read under the same lock the acceptor adds under.
            synchronized (accepted) {
                assertEquals(3, accepted.size());
            }
        }
    }

    /**
     * The cached client keeps two connections a host: a failed answer that is not read to its end
     * holds one, and the third such request would wait for a connection for ever.
     */
    @Test(timeout = 20000)
    public void failedAnswersReleaseTheCachedClientsConnections() throws Exception {
        HttpServer failing = ServerBootstrap.bootstrap()
                .setLocalAddress(InetAddress.getLoopbackAddress())
                .registerHandler("*", (req, rsp, ctx) -> {
                    // The upload's first step gets 500; a download passes its check, then gets 633.
                    rsp.setStatusCode(req.getRequestLine().getUri().startsWith("/WebCore") ? 500 : 200);
                    rsp.setHeader("nResult", "633");
                    rsp.setEntity(new StringEntity("{\"nResult\":0}"));
                })
                .create();
        failing.start();
        try {
            TransferConfig cached = new TransferConfig("http://127.0.0.1:" + failing.getLocalPort(), Edoc2Version.V5_18);
            cached.setCacheHttpClient(true);
            cached.setMaxErrorRetry(3);
            GetFileClient getFileClient = new GetFileClient(cached);
            // Two rounds of both forms make four failed downloads, twice the two connections the
            // cached client keeps. A connection left held would stall a later request until the 20
            // s limit.
            for (int i = 0; i < 2; i++) {
                assertEquals(633, getFileClient.getFile(getRequest(1, 0), temp.getRoot().getPath()).getDownloadResponse().getErrorCode());
                assertEquals(633, getFileClient.getFile(getRequest(1, 0)).getDownloadResponse().getErrorCode());
            }
            byte[] content = randomBytes(10);
            CreateFileResponse created = new UploadFileClient(cached).createFile(fill(new CreateFileRequest(), "x.bin", 1, content), localFile(content));
            // After three tries that get 500, the upload ends with error 3 and keeps status 500.
            assertEquals(3, created.getErrorCode());
            assertEquals(500, created.getStatusCode());
        } finally {
            failing.shutdown(1, TimeUnit.SECONDS);
        }
    }
}
