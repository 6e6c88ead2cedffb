/*
 * Serves four routes on the loopback address. /WebCore takes a form POST that registers a file or
 * a new version. Multipart chunk uploads are matched to a version by regionHash. A download check
 * hands out a version's regionHash, and the download returns the bytes only when that hash is sent
 * back. State lives in three maps guarded by the stub's own lock, and file and version ids come
 * from one shared counter. A version becomes its file's latest only when every chunk has arrived,
 * or at once for size 0; until then the check answers 404.
 */
package com.stub;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the document server, which these machines lack: a small HTTP server on 127.0.0.1
 * that keeps uploaded files in memory (per folder id and file name a file id, its versions and
 * their bytes) and serves them back, answering the four calls that the client library makes.
 * Start: java com.stub.DocumentServerStub PORT
 */
public class DocumentServerStub {
    private static final String REGION = "region1";

    private static class StoredFile {
        long folderId;
        long latestVerId;
    }

    private static class Version {
        long verId;
        long fileId;
        String regionHash;
        byte[][] chunks;
        byte[] data;
    }

    private final Map<String, Long> fileIdsByFolderAndName = new HashMap<>();
    private final Map<Long, StoredFile> files = new HashMap<>();
    private final Map<Long, Version> versions = new HashMap<>();
    private long nextId = 1;
    private final HttpServer server;

    public DocumentServerStub(int port) throws IOException {
        server = ServerBootstrap.bootstrap()
                .setLocalAddress(InetAddress.getLoopbackAddress())
                .setListenerPort(port)
                .registerHandler("/WebCore", (req, rsp, ctx) -> checkAndCreate(form(req), rsp))
                .registerHandler("*/document/upload", (req, rsp, ctx) -> upload(req, rsp))
                .registerHandler("/downLoad/DownLoadCheck", (req, rsp, ctx) -> downloadCheck(query(req), rsp))
                .registerHandler("*/downLoad/index", (req, rsp, ctx) -> download(query(req), rsp))
                .create();
        server.start();
    }

    /**
     * The server's base URL, ending with "/".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    public void stop() {
        server.shutdown(1, TimeUnit.SECONDS);
    }

    private synchronized void checkAndCreate(Map<String, String> form, HttpResponse rsp) {
        JSONObject answer = new JSONObject();
        if (!"CheckAndCreateDocInfo".equals(form.get("fun"))) {
            answer.put("result", 404);
            json(rsp, answer);
            return;
        }
        long folderId = Long.parseLong(form.get("folderId"));
        String key = folderId + "/" + form.get("fileName");
        long fileId;
        if ("UPDATE".equals(form.get("fileModel"))) {
            fileId = Long.parseLong(form.get("fileId"));
            if (!files.containsKey(fileId)) {
                answer.put("result", 404);
                json(rsp, answer);
                return;
            }
        } else if (fileIdsByFolderAndName.containsKey(key)) {
            answer.put("result", 610);
            answer.put("errorInfo", "{\"ExistedFileId\":" + fileIdsByFolderAndName.get(key) + "}");
            json(rsp, answer);
            return;
        } else {
            fileId = nextId++;
            StoredFile file = new StoredFile();
            file.folderId = folderId;
            files.put(fileId, file);
            fileIdsByFolderAndName.put(key, fileId);
        }
        Version version = new Version();
        version.verId = nextId++;
        version.fileId = fileId;
        version.regionHash = "h|" + UUID.randomUUID().toString().replace("-", "");
        versions.put(version.verId, version);
        if ("0".equals(form.get("size"))) {
            // An empty file has no chunks to wait for.
            version.data = new byte[0];
            files.get(fileId).latestVerId = version.verId;
        }

        JSONObject data = new JSONObject();
        data.put("fileId", fileId);
        data.put("fileVerId", version.verId);
        data.put("regionHash", version.regionHash);
        data.put("regionId", 1);
        data.put("regionType", 1);
        data.put("regionUrl", url() + REGION);
        data.put("parentFolderId", files.get(fileId).folderId);
        data.put("storagePlatform", 0);
        answer.put("result", 0);
        answer.put("data", data);
        json(rsp, answer);
    }

    private void upload(HttpRequest req, HttpResponse rsp) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] bytes = null;
        try {
            FileItemIterator items = new FileUpload().getItemIterator(context(req));
            while (items.hasNext()) {
                FileItemStream item = items.next();
                try (InputStream in = item.openStream()) {
                    if (item.isFormField()) {
                        fields.put(item.getFieldName(), IOUtils.toString(in, StandardCharsets.UTF_8));
                    } else if ("file".equals(item.getFieldName())) {
                        bytes = IOUtils.toByteArray(in);
                    }
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        JSONObject answer = new JSONObject();
        synchronized (this) {
            Version version = versionByHash(fields.get("regionHash"));
            if (version == null || bytes == null) {
                answer.put("errorCode", 404);
                answer.put("message", "unknown regionHash or no file part");
                json(rsp, answer);
                return;
            }
            int chunks = Integer.parseInt(fields.get("chunks"));
            int chunk = Integer.parseInt(fields.get("chunk"));
            if (version.chunks == null) {
                version.chunks = new byte[chunks][];
            }
            version.chunks[chunk] = bytes;
            int stored = 0;
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (byte[] part : version.chunks) {
                if (part != null) {
                    stored++;
                    whole.write(part);
                }
            }
            if (stored == chunks) {
                version.data = whole.toByteArray();
                files.get(version.fileId).latestVerId = version.verId;
            }
            answer.put("errorCode", 0);
            answer.put("message", "chunk " + chunk + " stored, " + stored + " of " + chunks);
        }
        json(rsp, answer);
    }

    private synchronized void downloadCheck(Map<String, String> query, HttpResponse rsp) {
        JSONObject answer = new JSONObject();
        Version version = versions.get(requestedVerId(query));
        if (version == null || version.data == null) {
            answer.put("nResult", 404);
        } else {
            answer.put("nResult", 0);
            answer.put("regionHash", version.regionHash);
            answer.put("regionId", 1);
            answer.put("regionType", 1);
            answer.put("regionUrl", url() + REGION);
        }
        json(rsp, answer);
    }

    private synchronized void download(Map<String, String> query, HttpResponse rsp) {
        Version version = versions.get(requestedVerId(query));
        if (version == null || version.data == null || !version.regionHash.equals(query.get("regionHash"))) {
            rsp.setHeader("nResult", "633");
            return;
        }
        rsp.setEntity(new ByteArrayEntity(version.data, ContentType.APPLICATION_OCTET_STREAM));
    }

    /**
     * ver_id names a version; fileIds names a file, whose latest complete version is meant.
     */
    private long requestedVerId(Map<String, String> query) {
        if (query.containsKey("ver_id")) {
            return Long.parseLong(query.get("ver_id"));
        }
        StoredFile file = files.get(Long.parseLong(query.get("fileIds")));
        return file == null ? 0 : file.latestVerId;
    }

    private Version versionByHash(String regionHash) {
        for (Version version : versions.values()) {
            if (version.regionHash.equals(regionHash)) {
                return version;
            }
        }
        return null;
    }

    private static Map<String, String> form(HttpRequest req) throws IOException {
        String body = EntityUtils.toString(((HttpEntityEnclosingRequest) req).getEntity(), StandardCharsets.UTF_8);
        return toMap(URLEncodedUtils.parse(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpRequest req) {
        return toMap(URLEncodedUtils.parse(URI.create(req.getRequestLine().getUri()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> toMap(List<NameValuePair> pairs) {
        Map<String, String> map = new HashMap<>();
        for (NameValuePair pair : pairs) {
            map.put(pair.getName(), pair.getValue());
        }
        return map;
    }

    private static RequestContext context(HttpRequest req) {
        org.apache.http.HttpEntity entity = ((HttpEntityEnclosingRequest) req).getEntity();
        return new RequestContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return entity.getContentType().getValue();
            }

            public int getContentLength() {
                return (int) entity.getContentLength();
            }

            public InputStream getInputStream() throws IOException {
                return entity.getContent();
            }
        };
    }

    private static void json(HttpResponse rsp, JSONObject answer) {
        rsp.setEntity(new StringEntity(answer.toJSONString(), ContentType.APPLICATION_JSON));
    }

    public static void main(String[] args) throws Exception {
        DocumentServerStub stub = new DocumentServerStub(Integer.parseInt(args[0]));
        System.out.println("Document server stand-in listening on " + stub.url());
        stub.server.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
    }
}
