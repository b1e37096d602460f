/*
 * Plain holder for a status code and a response body; code is 0 and content null until set.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

/**
 * 检索服务器对一次转发请求的应答：状态码与应答内容
 */
public class ElasticSearchConvertResposne {

	private int code;

	private String content;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
