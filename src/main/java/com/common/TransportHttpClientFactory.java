package com.common;

import com.obvara.TransferConfig;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * 创建HttpClient
 */
public class TransportHttpClientFactory {

    /**
     * There is one client for the whole process. Every caching config gets the client made for the
     * first caching config, with that config's timeout, not its own.
     */
    private static CloseableHttpClient cachedClient;

    /**
     * A timeout above 0 sets the connect and socket timeouts in milliseconds. With cacheHttpClient
     * the client made first is handed out again.
     */
    public static synchronized CloseableHttpClient CreateHttpClient(TransferConfig config) {
        if (config.isCacheHttpClient() && cachedClient != null) {
            return cachedClient;
        }
        HttpClientBuilder builder = HttpClientBuilder.create();
        if (config.getTimeout() > 0) {
            builder.setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(config.getTimeout())
                    .setSocketTimeout(config.getTimeout())
                    .build());
        }
        CloseableHttpClient client = builder.build();
        if (config.isCacheHttpClient()) {
            cachedClient = client;
        }
        return client;
    }
}
