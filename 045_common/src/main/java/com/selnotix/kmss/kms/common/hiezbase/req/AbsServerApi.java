/*
 * Sends GET and POST requests to a configured server and hands the response body to the config's
 * result service for checking and conversion. get and post first merge the config's token headers,
 * custom headers and params into the caller's ServerReqParam. They then build the request with
 * genGet or genPost and run execute, which calls getResp and then the result service's validator.
 * getResp rejects unsupported schemes, non-200 statuses and blank bodies with HiezReqException.
 * Subclasses override get and post to add headers, and they reuse the builders and getResp for
 * their own calls.
 */
package com.selnotix.kmss.kms.common.hiezbase.req;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.kms.common.hiezbase.bean.AbsServerApiConfig;
import com.selnotix.kmss.kms.common.hiezbase.bean.ServerReqParam;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezReqException;
import com.selnotix.kmss.sys.log.util.http.HttpClientPool;

import java.net.URI;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsServerApi {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Cached instances have this replaced through setConfig before each request, so every call
     * reads the latest config.
     */
    protected AbsServerApiConfig serverApiConfig;

    public AbsServerApi(AbsServerApiConfig serverApiConfig) throws Exception {
        this.serverApiConfig = serverApiConfig;
    }

    public void setConfig(AbsServerApiConfig serverApiConfig) throws Exception {
        this.serverApiConfig = serverApiConfig;
    }

    /**
     * The caller's param object is changed in place: it keeps the merged headers and params after
     * the call.
     */
    public <T> T get(ServerReqParam param) throws Exception {

        // 添加配置文件中自定义的header/tokenHeaderMap 不会影响传入service的 paramMap
        param.addHeaders(serverApiConfig.getTokenMap());
        param.addHeaders(serverApiConfig.getHeaderMap());

        // 添加配置文件中自定义的 param
        // 这一步会修改param中的 paramMap
        param.addParams(serverApiConfig.getParamMap());

        // 生成 httpGet 对象
        HttpGet get = genGet(param.getUrl(), param.getParamMap(), param.getHeaderMap());

        // 执行并获取返回
        return execute(get, param);
    }


    public <T> T post(ServerReqParam param) throws Exception {

        // Stays null when there are no params, so genPost sends the POST without a body.
        String jsonParam = null;

        // 添加配置文件中自定义的header/tokenHeaderMap 不会影响传入service的 paramMap
        param.addHeaders(serverApiConfig.getTokenMap());
        param.addHeaders(serverApiConfig.getHeaderMap());

        // 添加配置文件中自定义的 param
        // 这一步会修改param中的 paramMap
        param.addParams(serverApiConfig.getParamMap());

        // 如果参数不为空 , 则尝试转换json
        if (MapUtils.isNotEmpty(param.getParamMap())) {
            jsonParam = JSONObject.toJSONString(param.getParamMap());
        }

        // 生成 httpPost 对象
        HttpPost post = genPost(param.getUrl(), param.getHeaderMap(), jsonParam);

        // 执行并获取返回
        return execute(post, param);
    }


    /**
     * 添加header
     *
     * @param request
     * @param hearderMap
     */
    protected void setRequestHeader(HttpRequestBase request, Map<String, String> hearderMap) {
        if (MapUtils.isEmpty(hearderMap)) {
            return;
        }
        for (Map.Entry<String, String> entry : hearderMap.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 生成get对象
     */
    protected HttpGet genGet(String url, Map<String, Object> paramMap, Map<String, String> headerMap) throws Exception {
        if (MapUtils.isNotEmpty(paramMap)) {
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                params.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            // Drops the trailing "&" left by the loop.
            params = params.deleteCharAt(params.length() - 1);

            url = url.contains("?") ? url + "&" + params : url + "?" + params;
        }

        HttpGet get = new HttpGet(url);
        setRequestHeader(get, headerMap);
        return get;
    }

    /**
     * 生成post对象
     */
    protected HttpPost genPost(String url, Map<String, String> headerMap, String jsonParam) throws Exception {
        HttpPost post = new HttpPost(url);
        setRequestHeader(post, headerMap);
        if (jsonParam == null) {
            return post;
        }
        StringEntity entity = new StringEntity(jsonParam, "UTF-8");
        entity.setContentType("application/json;charset=utf-8");
        post.setEntity(entity);
        return post;
    }

    /**
     * 执行请求获取返回结果
     */
    protected String getResp(HttpRequestBase request, ServerReqParam param) throws Exception {
        HttpClient httpClient = null;

        URI uri = request.getURI();

        // Lower-casing lets "HTTPS" and "https" select the same client. A fresh client is taken
        // from HttpClientPool on every call.
        if ("https".equals(uri.getScheme().toLowerCase())) {
            httpClient = HttpClientPool.createSSLClientDefault(null, null);
        } else if ("http".equals(uri.getScheme().toLowerCase())) {
            httpClient = HttpClientPool.createHttpClient(null, null);
        } else {
            throw new HiezReqException("不支持的协议类型: " + uri.getScheme()).setParam(param);
        }
        HttpResponse response = httpClient.execute(request);

        int statuCode = response.getStatusLine().getStatusCode();

        // Only 200 counts as success, so even 201 or 204 throw. The body is consumed first so the
        // connection can be released.
        if (statuCode != 200) {
            EntityUtils.consume(response.getEntity());
            throw new HiezReqException("http状态码异常").setHttpCode(statuCode).setParam(param);
        }

        String res = EntityUtils.toString(response.getEntity(), "UTF-8");

        // A body made only of whitespace also fails here.
        if (StringUtils.isBlank(res)) {

            throw new HiezReqException("接口响应为空").setParam(param).setResp(res);
        }
        return res;
    }

    /**
     * 执行请求,获取结果
     */
    protected <T> T execute(HttpRequestBase request, ServerReqParam param) throws Exception {
        // The validator receives this instance and the request along with the body, and its return
        // value becomes the caller's result.
        String res = getResp(request, param);

        // 校验结果
        return serverApiConfig.getServerApiResultService().validator(param, res, this, request);
    }

}
