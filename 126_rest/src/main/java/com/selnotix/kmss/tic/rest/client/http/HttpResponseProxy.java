package com.selnotix.kmss.tic.rest.client.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;

/**
 * Reads the file name of a download response from its Content-Disposition header.
 */
public class HttpResponseProxy {

	private static final Pattern FILE_NAME = Pattern.compile(".*filename=\"?([^\";]*)\"?.*");

	private CloseableHttpResponse response;

	public HttpResponseProxy(CloseableHttpResponse response) {
		this.response = response;
	}

	/**
	 * Null when the header or its filename is missing.
	 */
	public String getFileName() {
		Header header = response.getFirstHeader("Content-disposition");
		if (header == null) {
			return null;
		}
		Matcher m = FILE_NAME.matcher(header.getValue());
		return m.matches() ? m.group(1) : null;
	}
}
