/*
 * Checks how TransferConfig joins a region URL to the upload and download paths. With or without a
 * trailing slash, the result has one slash. A blank or null region URL falls back to the URL given
 * to the constructor.
 */
package com.obvara;

import org.junit.Test;

import static org.junit.Assert.*;

public class TransferConfigTest {
    @Test
    public void regionUrlsWithOrWithoutSlashAndDefaults() {
        TransferConfig config = new TransferConfig("http://127.0.0.1:8090/edoc", Edoc2Version.V5_18);
        assertEquals("http://127.0.0.1:8090/r/document/upload", config.getSecondUploadRequestUrl("http://127.0.0.1:8090/r"));
        assertEquals("http://127.0.0.1:8090/r/downLoad/index", config.getSecondDownloadRequestUrl("http://127.0.0.1:8090/r/"));
        assertEquals("http://127.0.0.1:8090/edoc/document/upload", config.getSecondUploadRequestUrl(" "));
        assertEquals("http://127.0.0.1:8090/edoc/downLoad/index", config.getSecondDownloadRequestUrl(null));
    }
}
