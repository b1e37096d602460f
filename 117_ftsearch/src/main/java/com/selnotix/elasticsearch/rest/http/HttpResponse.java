package com.selnotix.elasticsearch.rest.http;

/**
 * The status code and body of a server answer.
 */
public class HttpResponse {

	private final int respCode;

	private final String respContent;

	public HttpResponse(int respCode, String respContent) {
		this.respCode = respCode;
		this.respContent = respContent;
	}

	public int getRespCode() {
		return respCode;
	}

	public String getRespContent() {
		return respContent;
	}
}
