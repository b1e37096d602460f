/*
 * Result envelope of the knowledge REST services: a failure carries a message, and a success
 * carries data with code 200.
 */
package com.selnotix.kmss.kms.knowledge.restservice.util;

/**
 * 知识 Rest 服务的返回格式：一个文字参数是失败时的提示信息，其它参数是成功时返回的数据。
 */
public class RSBaseResponse {

	private boolean success;

	private String code;

	private String msg;

	private Object data;

	/**
	 * Java picks this overload for any String argument, so a String meant as data still produces a
	 * failure with code left null.
	 */
	public RSBaseResponse(String msg) {
		this.success = false;
		this.msg = msg;
	}

	public RSBaseResponse(Object data) {
		this.success = true;
		this.code = "200";
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}
}
