/*
 * Performs a blocking HTTP GET and returns the response body as trimmed UTF-8 text. A status other
 * than 200 is only logged as a warning; the body is still read and returned, so callers must judge
 * the content themselves.
 */
package com.selnotix.kmss.sys.authentication.util;

import com.selnotix.kmss.sys.authentication.ssoclient.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class HttpCilentHelper {

    public static String getHttpResponseContent(String accessURL) throws IOException, HttpException, UnsupportedEncodingException {
        HttpClient httpClient = new HttpClient();
        GetMethod getMethod = new GetMethod(accessURL);

        // 使用系统默认的恢复机制
        getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
        byte[] responseBody;
        try {
            int statusCode = httpClient.executeMethod(getMethod);
            if (statusCode != HttpStatus.SC_OK) {
                Logger.warn("GET方法执行失败： " + getMethod.getStatusLine());
            }

            responseBody = getMethod.getResponseBody();
        } finally {
            // 释放连接
            getMethod.releaseConnection();
        }

        // A missing body yields null rather than an empty string.
        String result = responseBody == null ? null : new String(responseBody, "UTF-8");
        if(result != null) {
            result = result.trim();
        }
        return result;
    }
}
