/*
 * Holds the connection settings for the transfer server and derives its endpoint addresses. The
 * constructor requires a non-blank base address, adds a trailing "/" when one is missing, and
 * builds the upload and download addresses from it once. The region helpers build the same paths
 * against another base, or fall back to those defaults. Other settings are plain fields, some of
 * which the transfer client reads.
 */
package com.obvara;

import org.apache.commons.lang.StringUtils;

/**
 * http相关配置
 */
public class TransferConfig {

    public TransferConfig(String edoc2Url, Edoc2Version edoc2Version) {
        // Blank means null, empty or whitespace only, and each of these is rejected before any
        // address is derived.
        if (StringUtils.isBlank(edoc2Url)) {
            throw new RuntimeException("paramater edoc2Url is empty");
        }
        // The version is stored without a null check.
        this.eDoc2Version = edoc2Version;
        // Normalising here lets the paths below be appended directly: a base of "x/edoc" becomes
        // "x/edoc/", and the upload address becomes "x/edoc/WebCore".
        if (edoc2Url.endsWith("/"))
            this.eDoc2Url = edoc2Url;
        else
            this.eDoc2Url = edoc2Url + "/";
        // These four addresses are computed only here, so a later call to seteDoc2Url leaves them
        // pointing at the old base.
        this.firstUploadRequestUrl = this.eDoc2Url + "WebCore";                             //eDoc2上传
        this.firstDownloadRequestUrl = this.eDoc2Url + "downLoad/DownLoadCheck";            //eDoc2下载
        this.secondDefaultUploadRequestUrl = this.eDoc2Url + "document/upload";             //eDoc2分区上传
        this.secondDefaultDownloadRequestUrl = this.eDoc2Url + "downLoad/index";            //eDoc2分区下载
    }

    /**
     * 最小分块大小
     */
    public static long minChunkSize = 5 * 1024 * 1024;


    /**
     * 迁移服务器版本
     */
    private Edoc2Version eDoc2Version;

    /**
     * 迁移服务器地址
     */
    private String eDoc2Url;

    /**
     * 最大错误重试次数
     */
    private int maxErrorRetry = 1;

    /**
     * 是否缓存HttpClient
     */
    private boolean cacheHttpClient;

    /**
     * 是否开启测速日志
     */
    private boolean openSpeedLog;

    /**
     * 超时配置
     */
    private int timeout;


    /**
     * eDoc2上传接口 edoc/WebCore
     */
    private String firstUploadRequestUrl;

    /**
     * eDoc2中默认的Content-Server上传接口 edoc/document/upload
     */
    private String secondDefaultUploadRequestUrl;

    /**
     * eDoc2下载接口 edoc/downLoad/DownLoadCheck
     */
    private String firstDownloadRequestUrl;

    /**
     * eDoc2中默认的Content-Server下载接口 edoc/downLoad/index
     */
    private String secondDefaultDownloadRequestUrl;

    /**
     * 根据分区地址，拼装上传地址
     *
     * @param regionUrl
     * @return
     */
    public String getSecondUploadRequestUrl(String regionUrl) {
        // A blank region falls back to the default built in the constructor. Otherwise a slash is
        // inserted only when needed, so "r" and "r/" both give "r/document/upload".
        if (StringUtils.isBlank(regionUrl))
            return secondDefaultUploadRequestUrl;
        String connnetStr = "";
        if (!regionUrl.endsWith("/"))
            connnetStr = "/";
        return regionUrl + connnetStr + "document/upload";
    }

    /**
     * 根据分区地址，拼装下载地址
     *
     * @param regionUrl
     * @return
     */
    public String getSecondDownloadRequestUrl(String regionUrl) {
        // Same rule as the upload variant: "r" and "r/" both give "r/downLoad/index", and a blank
        // region gives the default.
        if (StringUtils.isBlank(regionUrl))
            return secondDefaultDownloadRequestUrl;
        String connnetStr = "";
        if (!regionUrl.endsWith("/"))
            connnetStr = "/";
        return regionUrl + connnetStr + "downLoad/index";
    }

    public Edoc2Version geteDoc2Version() {
        return this.eDoc2Version;
    }

    public void seteDoc2Version(Edoc2Version eDoc2Version) {
        this.eDoc2Version = eDoc2Version;
    }

    /**
     * 迁移服务器base url，需要以`/`结尾
     *
     * @return
     */
    public String geteDoc2Url() {
        return this.eDoc2Url;
    }

    /**
     * 迁移服务器base url，需要以`/`结尾
     *
     * @param eDoc2Url
     */
    public void seteDoc2Url(String eDoc2Url) {
        // Stored as given: no slash is added here, and the derived addresses are not rebuilt.
        this.eDoc2Url = eDoc2Url;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }

    /**
     * EDoc2TransferClient reads this only in its constructor, so a change made afterwards does not
     * reach an existing client's retry manager.
     */
    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public boolean isCacheHttpClient() {
        return cacheHttpClient;
    }

    /**
     * When false, closeUncachedClient closes the client after each request. When true, the client
     * is left open.
     */
    public void setCacheHttpClient(boolean cacheHttpClient) {
        this.cacheHttpClient = cacheHttpClient;
    }

    public boolean isOpenSpeedLog() {
        return openSpeedLog;
    }

    public void setOpenSpeedLog(boolean openSpeedLog) {
        this.openSpeedLog = openSpeedLog;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getFirstUploadRequestUrl() {
        return firstUploadRequestUrl;
    }

    public void setFirstUploadRequestUrl(String firstUploadRequestUrl) {
        this.firstUploadRequestUrl = firstUploadRequestUrl;
    }

    public String getSecondDefaultUploadRequestUrl() {
        return secondDefaultUploadRequestUrl;
    }

    public void setSecondDefaultUploadRequestUrl(String secondDefaultUploadRequestUrl) {
        this.secondDefaultUploadRequestUrl = secondDefaultUploadRequestUrl;
    }

    public String getFirstDownloadRequestUrl() {
        return firstDownloadRequestUrl;
    }

    public void setFirstDownloadRequestUrl(String firstDownloadRequestUrl) {
        this.firstDownloadRequestUrl = firstDownloadRequestUrl;
    }

    public String getSecondDefaultDownloadRequestUrl() {
        return secondDefaultDownloadRequestUrl;
    }

    public void setSecondDefaultDownloadRequestUrl(String secondDefaultDownloadRequestUrl) {
        this.secondDefaultDownloadRequestUrl = secondDefaultDownloadRequestUrl;
    }
}
