/*
 * Feeds hand-made answers through EDoc2TransferClient.getResponse and then through the response
 * type's full method, and checks the error code, success flag and fields that come out. Every
 * answer has status 200 and a JSON or empty body. Because the status never varies, each outcome
 * checked comes from the body or from an nResult header.
 */
package com.melneTo;

import com.obvara.Edoc2Version;
import com.obvara.TransferConfig;
import com.torroVel.EDoc2TransferClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

import static org.junit.Assert.*;

public class ResponseParsingTest {
    private final EDoc2TransferClient client = new EDoc2TransferClient(new TransferConfig("http://127.0.0.1:1", Edoc2Version.V5_18));

    private HttpResponse answer(String body) throws Exception {
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }

    private CreateFileResponse createFileResponse(String body) throws Exception {
        HttpResponse response = answer(body);
        // Every test runs full after getResponse, before asserting anything.
        CreateFileResponse parsed = client.getResponse(response, CreateFileResponse.class);
        parsed.full(response);
        return parsed;
    }

    @Test
    public void createFileResponseFailures() throws Exception {
        CreateFileResponse errorCode4 = createFileResponse("{\"errorCode\":4}");
        assertFalse(errorCode4.isSuccess());
        assertEquals(4, errorCode4.getErrorCode());

        // A result that is not a number gives error code 1, and no exception reaches the test.
        CreateFileResponse notANumber = createFileResponse("{\"result\":\"x\"}");
        assertFalse(notANumber.isSuccess());
        assertEquals(1, notANumber.getErrorCode());

        // errorInfo is a JSON string inside the JSON. Its ExistedFileId, 42, comes back from
        // getExistsFileId, while 610 becomes the error code.
        CreateFileResponse existing = createFileResponse("{\"result\":610,\"errorInfo\":\"{\\\"ExistedFileId\\\":42}\"}");
        assertFalse(existing.isSuccess());
        assertEquals(610, existing.getErrorCode());
        assertEquals(42, existing.getExistsFileId());

        // result 0 with no data object still fails, with code 1.
        CreateFileResponse noData = createFileResponse("{\"result\":0}");
        assertFalse(noData.isSuccess());
        assertEquals(1, noData.getErrorCode());
    }

    @Test
    public void errorCodeOtherThan4IsParsedOn() throws Exception {
        // errorCode 0 is not 4, so parsing goes on and reads nResult and regionHash.
        HttpResponse response = answer("{\"errorCode\":0,\"nResult\":0,\"regionHash\":\"h\"}");
        GetFileResponse checked = client.getResponse(response, GetFileResponse.class);
        // GetFileResponse.full takes the entity, whereas the other types here take the whole
        // HttpResponse.
        checked.full(response.getEntity());
        assertTrue(checked.isSuccess());
        assertEquals("h", checked.getRegionHash());

        CreateFileResponse created = createFileResponse("{\"errorCode\":0,\"result\":0,\"data\":{\"fileId\":9}}");
        assertTrue(created.isSuccess());
        assertEquals(9, created.getFileId());
    }

    @Test
    public void emptyUploadAnswerIsError4302() throws Exception {
        // An upload answer with an empty body is expected to fail with 4302.
        HttpResponse response = answer("");
        UploadResponse parsed = client.getResponse(response, UploadResponse.class);
        parsed.full(response);
        assertFalse(parsed.isSuccess());
        assertEquals(4302, parsed.getErrorCode());
    }

    @Test
    public void downloadHeaderNResult633RejectsRegionHash() throws Exception {
        HttpResponse response = answer("");
        // The body stays empty, so 633 and its reason can only come from the nResult header.
        response.setHeader("nResult", "633");
        DownloadResponse parsed = client.getResponse(response, DownloadResponse.class);
        parsed.full(response);
        assertFalse(parsed.isSuccess());
        assertEquals(633, parsed.getErrorCode());
        assertEquals("regionHash无效", parsed.getReason());
    }
}
