package com.selnotix.kmss.tic.core.provider.vo;

/**
 * Source of a function call event: the function key and the call's data.
 */
public class TicSysEventDataVo {

	private String key;

	private Object data;

	public TicSysEventDataVo(String key, Object data) {
		this.key = key;
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public Object getData() {
		return data;
	}
}
