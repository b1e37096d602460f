package com.selnotix.kmss.sys.attachment.thirdSfs.vo;

import com.alibaba.fastjson.JSONObject;

/**
 * Answer of a third-party document service: a code (0 for success), a message and the data.
 */
public class ThirdSfsResponseResult {

	private int code;

	private String msg;

	private JSONObject data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}
