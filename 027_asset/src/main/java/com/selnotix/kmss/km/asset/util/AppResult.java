/*
 * Builds JSON response strings with a "success" flag, an optional "message" and optional "data".
 * Each static factory fills a fresh AppResult and passes it to toJSONString, which writes
 * "success" and then adds "message" and "data" only when they are non-null.
 */
package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class AppResult implements Serializable {

	private static final long serialVersionUID = -6728156401192755545L;

	/**
	 * 是否成功
	 */
	private Boolean success;

	/**
	 * 提示消息，为空时不输出
	 */
	private String message;

	/**
	 * 返回数据：可为任意类型，如Map,String
	 */
	private Object data;

	public AppResult() {

	}

	public static String success(String message) {
		AppResult appResult = new AppResult();
		appResult.setSuccess(true);
		// The message is stored only when StringUtil.isNotNull accepts it. Otherwise the field
		// stays null and the "message" key is left out of the JSON.
		if (StringUtil.isNotNull(message)) {
			appResult.setMessage(message);
		}
		return AppResult.toJSONString(appResult);
	}

	public static String success(Object data, String message) {
		AppResult appResult = new AppResult();
		appResult.setSuccess(true);
		if (StringUtil.isNotNull(message)) {
			appResult.setMessage(message);
		}
		// Data is set even when null. In that case toJSONString drops the "data" key, so the
		// output matches success(message).
		appResult.setData(data);
		return AppResult.toJSONString(appResult);
	}

	public static String error(String message) {
		AppResult appResult = new AppResult();
		appResult.setSuccess(false);
		if (StringUtil.isNotNull(message)) {
			appResult.setMessage(message);
		}
		return AppResult.toJSONString(appResult);
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public static String toJSONString(AppResult appResult) {
		JSONObject jsonObject = new JSONObject();
		// "success" is put first and does not depend on the other two fields. Message and data are
		// added below only when non-null.
		jsonObject.put("success", appResult.getSuccess());
		if (appResult.getMessage() != null) {
			jsonObject.put("message", appResult.getMessage());
		}
		if (appResult.getData() != null) {
			jsonObject.put("data", appResult.getData());
		}
		return jsonObject.toString();
	}

}
