/*
 * Downloads a media file with an HTTP GET and saves the body as a temporary file in the configured
 * directory. The client, the optional proxy and the error keys all come from the RequestHttp. A
 * JSON response becomes a RestErrorException, and a response without a file name gives null.
 */
package com.selnotix.kmss.tic.rest.client.http.apache;

import com.selnotix.kmss.tic.rest.client.error.RestError;
import com.selnotix.kmss.tic.rest.client.error.RestErrorException;
import com.selnotix.kmss.tic.rest.client.error.RestErrorKeys;
import com.selnotix.kmss.tic.rest.client.http.BaseMediaDownloadRequestExecutor;
import com.selnotix.kmss.tic.rest.client.http.HttpResponseProxy;
import com.selnotix.kmss.tic.rest.client.http.RequestHttp;
import com.selnotix.kmss.tic.rest.client.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * 媒体文件下载请求执行器
 */
public class ApacheMediaDownloadRequestExecutor
extends
BaseMediaDownloadRequestExecutor<CloseableHttpClient, HttpHost, RestErrorKeys> {

  public ApacheMediaDownloadRequestExecutor(
      RequestHttp requestHttp,
      File tmpDirFile) {
    super(requestHttp, tmpDirFile);
  }

  @Override
  public File execute(String uri, String queryParam) throws RestErrorException,
  IOException {
    if (queryParam != null) {
      if (uri.indexOf('?') == -1) {
        uri += '?';
      }
      uri += uri.endsWith("?") ? queryParam : '&' + queryParam;
    }
    HttpGet httpGet = new HttpGet(uri);
    // The proxy is set on this request only, so a null proxy leaves the client's default
    // configuration in place.
    if (requestHttp.getRequestHttpProxy() != null) {
      RequestConfig config = RequestConfig.custom()
          .setProxy(requestHttp.getRequestHttpProxy()).build();
      httpGet.setConfig(config);
    }
    // The response and its stream are closed when the block ends, before the finally releases the
    // connection.
    try (CloseableHttpResponse response =
        requestHttp.getRequestHttpClient().execute(httpGet); InputStream inputStream =
            InputStreamResponseHandler.INSTANCE.handleResponse(response); ) {
      Header[] contentTypeHeader = response.getHeaders("Content-Type");
      // JSON响应表示接口返回了错误信息
      if (contentTypeHeader != null && contentTypeHeader.length > 0
          && contentTypeHeader[0].getValue().startsWith(ContentType.APPLICATION_JSON.getMimeType())) {
        String responseContent = Utf8ResponseHandler.INSTANCE.handleResponse(response);
        throw new RestErrorException(RestError.fromJson(responseContent, requestHttp.getErrorKeys()));
      }
      HttpResponseProxy wrapResponse = new HttpResponseProxy(response);
      String fileName = wrapResponse.getFileName();
      // When the response yields no non-blank file name, nothing is written and the caller gets
      // null.
      if (StringUtils.isBlank(fileName)) {
        return null;
      } else {
        // The name is split, so report.pdf gives the base name report and the extension pdf for
        // the temporary file.
        return FileUtils.createTmpFile(inputStream, FilenameUtils.getBaseName(fileName),
            FilenameUtils.getExtension(fileName), tmpDirFile);
      }
    } finally {
      httpGet.releaseConnection();
    }
  }

}
