/*
 * Sends REST requests to Elasticsearch through one lazily built low-level RestClient and folds
 * each reply into a JestResult holding status code, body text, success flag and error reason. All
 * responseIsOk overloads lead to the five-argument version, where a null client falls back to the
 * shared one from getRestClient. A reply counts as a success only when its status equals the
 * expected code, 200 by default. createClientByUrl builds the shared client once from
 * SysLogConfig.urls and adds JSON headers, failure logging and, when configured, basic
 * authentication.
 */
package com.selnotix.kmss.sys.log.util.elastic;

import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.util.http.HttpUtil.HttpOption;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Node;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticHttpUtil {

    private static Logger logger = LoggerFactory.getLogger(ElasticHttpUtil.class);

    /**
     * Set as default headers on the client, so every request declares JSON without per-call
     * headers.
     */
    public static final Header ACCEPT_HEADER = new BasicHeader("Accept", "application/json");
    public static final Header CONTENT_HEADER = new BasicHeader("Content-Type", "application/json; charset=UTF-8");

    /**
     * volatile lets the double-checked build in getRestClient publish a fully built client to
     * other threads.
     */
    private static volatile RestClient restClient;

    /**
     * Passes a null client, so the shared client is used, and expects status 200.
     */
    public static JestResult respIsOk(HttpOption method, String url, String jsonParam) {
        return responseIsOk(method, url, jsonParam, 200);
    }

    public static JestResult responseIsOk(HttpOption method, String url, String jsonParam) {
        return responseIsOk(method, url, jsonParam, getRestClient());
    }

    public static JestResult responseIsOk(HttpOption method, String url, String jsonParam, int httpStatus) {
        return responseIsOk(method, url, jsonParam, null, httpStatus);
    }

    public static JestResult responseIsOk(HttpOption method, String url, String jsonParam, RestClient restClient) {
        return responseIsOk(method, url, jsonParam, restClient, 200);
    }

    /**
     * Exceptions raised while sending or reading are logged, and their message is stored as the
     * body text with the success flag left unset.
     */
    public static JestResult responseIsOk(HttpOption method, String url, String jsonParam, RestClient restClient,
                                          Integer statusCode) {
        if (restClient == null) {
            restClient = getRestClient();
        }
        JestResult result = new JestResult();
        // Reached only if no client exists after the fallback; the result is returned with nothing
        // filled in.
        if (restClient == null) {
            logger.warn("elastic url is null!");
            return result;
        }
        try {
            String tempUrl = url;
            // Adds a leading slash when it is missing, so "idx/_close" becomes "/idx/_close"; a
            // blank url is left unchanged.
            if (StringUtils.isNotBlank(url) && !url.startsWith("/")) {
                tempUrl = "/" + url;
            }
            Request request = new Request(method.getValue(), tempUrl);
            // A body is attached only when one is given; GET and HEAD calls here pass null.
            if (jsonParam != null) {
                StringEntity entity = new StringEntity(jsonParam, "utf-8");
                request.setEntity(entity);
            }
            // Error statuses that the client raises as exceptions end in the catch block, where
            // the body text becomes the exception message.
            Response response = restClient.performRequest(request);
            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            result.setResponseCode(code);
            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {
                result.setJsonString(EntityUtils.toString(httpEntity));
            }
            // The comparison is exact, so a 201 reply fails when 200 is expected.
            if (code == statusCode) {
                result.setIsSucceeded(true);
            } else {
                logger.warn(url + "错误信息：" + result.getJsonString());
                result.setErrorMessage(statusLine.getReasonPhrase());
            }
        } catch (Exception e) {
            logger.error("请求失败:" + url, e);
            result.setJsonString(e.getMessage());
        }
        return result;
    }

    public static RestClient getRestClient() {
        // Double-checked locking: the outer test skips the lock once the client exists, and the
        // inner test stops two threads from both building one.
        if (restClient == null) {
            synchronized (ElasticHttpUtil.class) {
                if (restClient == null) {
                    restClient = createClientByUrl(SysLogConfig.urls);
                }
            }
        }
        return restClient;
    }

    public static RestClient createClientByUrl(String esUrl) {
        if (StringUtils.isEmpty(esUrl)) {
            throw new IllegalArgumentException("[log.elastic.urls] is not valid");
        }
        // Several nodes may be listed, separated by commas or semicolons; two entries give two
        // hosts.
        String[] urls = esUrl.split("[,;]");
        HttpHost[] hosts = new HttpHost[urls.length];
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            // A trailing slash is dropped before HttpHost.create parses the scheme, host and port.
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            hosts[i] = HttpHost.create(url);
        }
        RestClientBuilder builder = RestClient.builder(hosts);
        builder.setDefaultHeaders(new Header[]{ACCEPT_HEADER, CONTENT_HEADER});
        // Logs the failed node's address, then runs the default listener behavior.
        builder.setFailureListener(new RestClient.FailureListener() {
            @Override
            public void onFailure(Node node) {
                String msg = String.format("es节点[%s]请求失败，请检查节点是否正常！", node.getHost().toURI());
                logger.error(msg);
                super.onFailure(node);
            }
        });
        // Credentials apply only when both user and password are set, and AuthScope.ANY offers
        // them to any host and realm.
        if (StringUtils.isNotEmpty(SysLogConfig.elasticUser)
                && StringUtils.isNotEmpty(SysLogConfig.elasticPassword)) {
            builder.setHttpClientConfigCallback(new RestClientBuilder.HttpClientConfigCallback() {
                @Override
                public HttpAsyncClientBuilder customizeHttpClient(HttpAsyncClientBuilder httpClientBuilder) {
                    final CredentialsProvider credsProvider = new BasicCredentialsProvider();
                    credsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(
                            SysLogConfig.elasticUser, SysLogConfig.elasticPassword));
                    return httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
                }
            });
        }
        return builder.build();
    }
}
