/*
 * Uploads a file as a raw octet-stream POST body, using the client and proxy of a shared
 * RequestHttp such as RestApiServiceImpl, and returns the response text through
 * Utf8ResponseHandler.
 */
package com.selnotix.kmss.tic.rest.client.http.apache;

import com.selnotix.kmss.tic.rest.client.error.RestErrorException;
import com.selnotix.kmss.tic.rest.client.error.RestErrorKeys;
import com.selnotix.kmss.tic.rest.client.http.MediaUploadRequestExecutor;
import com.selnotix.kmss.tic.rest.client.http.RequestHttp;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * 媒体文件上传请求执行器: posts the file as the request body and answers the response text.
 */
public class ApacheMediaUploadRequestExecutor
		extends MediaUploadRequestExecutor<CloseableHttpClient, HttpHost, RestErrorKeys> {

	public ApacheMediaUploadRequestExecutor(RequestHttp requestHttp) {
		super(requestHttp);
	}

	@Override
	public String execute(String uri, File file) throws RestErrorException, IOException {
		HttpPost httpPost = new HttpPost(uri);
		// Only the proxy is set here, so uploads carry none of the timeouts or stored headers that
		// RestApiServiceImpl.execute applies.
		if (requestHttp.getRequestHttpProxy() != null) {
			RequestConfig config = RequestConfig.custom().setProxy(requestHttp.getRequestHttpProxy()).build();
			httpPost.setConfig(config);
		}
		// A null file sends a POST with no body.
		if (file != null) {
			httpPost.setEntity(new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM));
		}
		// Unlike RestApiServiceImpl.execute, an IOException here is not wrapped and reaches the
		// caller as declared.
		try (CloseableHttpResponse response = requestHttp.getRequestHttpClient().execute(httpPost)) {
			return Utf8ResponseHandler.INSTANCE.handleResponse(response);
		} finally {
			// Returns the pooled connection even when sending or reading fails.
			httpPost.releaseConnection();
		}
	}

}
