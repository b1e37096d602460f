/*
 * Wraps a Spring RestTemplate backed by a pooled Apache HttpClient. init() builds it from the
 * timeout and pool fields and the interceptor list. Every constructor assigns its inputs first and
 * then calls init(), so later changes to the fields do not reach the client that was built.
 * exchangeGet and exchangePost call exchange and keep only the response body.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.util;

import com.selnotix.kmss.sys.attachment.thirdSfs.interceptor.SysAttThirdSfsHttpRequestInterceptor;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 支持根据业务绑定interceptor的restTemplate
 * 
 *
 */
public class SysAttRestTemplate {

    /**
     * All three timeouts are milliseconds, as RequestConfig expects. This one bounds the wait for
     * a free pooled connection, and no constructor changes it.
     */
    protected int connectionRequestTimeout = 10000;
    protected int connectTimeout = 10000;
    /**
     * Bounds the gap between packets on an open connection, not the total request time.
     */
    protected int socketTimeout = 10000;
    protected int defaultMaxPerRoute = 10;
    /**
     * With 10 connections per route, only 20 or more distinct hosts can fill this 200-connection
     * total.
     */
    protected int maxTotal = 200;

    private RestTemplate restTemplate;
    /**
     * The field initializer runs before every constructor body, so this one-element list exists by
     * the time a constructor copies it.
     */
    private List<ClientHttpRequestInterceptor> defaultInterceptors = Arrays
            .asList(new SysAttThirdSfsHttpRequestInterceptor());
    /**
     * A null or empty list leaves the template with no interceptors, not with the default one.
     */
    private List<ClientHttpRequestInterceptor> interceptors;

    public SysAttRestTemplate() {
        this.interceptors = defaultInterceptors;
        init();
    }

    /**
     * The given list replaces the default interceptor instead of adding to it.
     */
    public SysAttRestTemplate(List<ClientHttpRequestInterceptor> interceptors) {
        this.interceptors = interceptors;
        init();
    }

    /**
     * Only the connect and socket timeouts change; the pool wait stays at 10000 ms.
     */
    public SysAttRestTemplate(int connectTimeout, int socketTimeout) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        this.interceptors = defaultInterceptors;
        init();
    }

    public SysAttRestTemplate(int connectTimeout, int socketTimeout,
            List<ClientHttpRequestInterceptor> interceptors) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        this.interceptors = interceptors;
        init();
    }

    /**
     * init() runs from the superclass constructor before any subclass field initializer, so an
     * override cannot rely on subclass fields. Each call builds a fresh pool and client.
     */
    protected void init() {
        // Only the http and https schemes are registered, so a URI with any other scheme fails
        // when a connection is requested.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder
                .<ConnectionSocketFactory> create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", SSLConnectionSocketFactory.getSocketFactory()).build();

        // With 10 connections per route, an eleventh simultaneous request to one host waits up to
        // 10000 ms for a connection to be released.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                registry);
        connectionManager.setMaxTotal(maxTotal);
        connectionManager.setDefaultMaxPerRoute(defaultMaxPerRoute);
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(connectionRequestTimeout)
                .setConnectTimeout(connectTimeout)
                .setSocketTimeout(socketTimeout).build();

        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        httpClientBuilder.setDefaultRequestConfig(requestConfig);
        httpClientBuilder.setConnectionManager(connectionManager);
        // 初始化restTemplate
        restTemplate = new RestTemplate(
                new HttpComponentsClientHttpRequestFactory(httpClientBuilder
                        .build()));

        // Skipping a null or empty list keeps RestTemplate's own empty list instead of replacing
        // it.
        if (CollectionUtils.isNotEmpty(interceptors)) {
            restTemplate.setInterceptors(interceptors);
        }
    }

    /**
     * 暂支持http/https
     * 
     * @param uri
     * @param method
     * @param requestEntity
     * @param responseType
     * @return
     */
    public <T> ResponseEntity<T> exchange(String uri, HttpMethod method,
            HttpEntity<?> requestEntity, Class<T> responseType) {
        // 支持http，https协议
        return restTemplate.exchange(uri, method, requestEntity, responseType);
    }

    /**
     * Status and headers are dropped. No error handler is set, so RestTemplate's default handler
     * throws for 4xx and 5xx statuses before anything returns. The body may still be null when a
     * response has none.
     */
    public <T> T exchangeGet(String uri, HttpEntity<?> requestEntity, Class<T> responseType) {
        ResponseEntity<T> res = exchange(uri, HttpMethod.GET, requestEntity, responseType);
        return res.getBody();
    }

    public <T> T exchangePost(String uri, HttpEntity<?> requestEntity,
            Class<T> responseType) {
        ResponseEntity<T> res = exchange(uri, HttpMethod.POST, requestEntity, responseType);
        return res.getBody();
    }
}
