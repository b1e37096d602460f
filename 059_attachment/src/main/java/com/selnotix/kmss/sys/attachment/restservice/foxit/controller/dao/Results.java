package com.selnotix.kmss.sys.attachment.restservice.foxit.controller.dao;

/**
 * Answer to a Foxit callback: code 0 and the data received.
 */
public class Results {

	private int code;

	private String message;

	private Object data;

	public static Results ok(Object data) {
		Results results = new Results();
		results.code = 0;
		results.message = "success";
		results.data = data;
		return results;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
