/*
 * Wraps a reply in a string code, a message and an optional payload. The constructor used fixes
 * the code: 200 with "success" when given no argument or only data, and 401 when given a message.
 */
package com.selnotix.kmss.kms.common.hiezbase.bean;

/**
 * 描述 返回包装处理类
 */
public class RsBaseResponse<T> {
	public RsBaseResponse() {
		this.code = "200";
		this.message = "success";
	}

	public RsBaseResponse(T data) {
		this.code = "200";
		this.message = "success";
		this.data = data;
	}

	/**
	 * Any message passed here marks the response as code 401; error() reaches this constructor.
	 */
	public RsBaseResponse(String message) {
		this.code = "401";
		this.message = message;
	}

	public RsBaseResponse(String message,T data) {
		this.code = "401";
		this.message = message;
		this.data = data;
	}

	/**
	 * 返回状态  200:正常，401：错误
	 */
	private String code;
	/**
	 * 返回消息
	 */
	private String message;
	/**
	 * 返回对象
	 */
	private T data;

	public String getCode() {
		return code;
	}

	public RsBaseResponse<T> setCode(String code) {
		this.code = code;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public RsBaseResponse<T> setMessage(String message) {
		this.message = message;
		return this;
	}

	public T getData() {
		return data;
	}

	public RsBaseResponse<T> setData(T data) {
		this.data = data;
		return this;
	}

	public static <T> RsBaseResponse<T> ok(T data) {
		// The call goes through the generic constructor, so even a String payload gets code 200.
		return new RsBaseResponse<T>(data);
	}

	public static RsBaseResponse error() {
		// Fallback text for callers that have no message of their own.
		return RsBaseResponse.error("服务器繁忙，请稍后再试。");
	}

	public static RsBaseResponse error(String message) {
		return new RsBaseResponse(message);
	}
}
