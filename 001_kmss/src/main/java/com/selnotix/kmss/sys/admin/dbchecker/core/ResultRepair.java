/*
 * Holds what one repair needs: an optional Suggest, the strategy class to run and a JSON object of
 * strategy parameters. The strategy class defaults to SQLResultRepairStrategy, and setParameter
 * fills the parameters in.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import net.sf.json.JSONObject;

/**
 * <Description>检测的项目可修复的结果
 */
public class ResultRepair {

	private Suggest fdSuggest;

	public Suggest getFdSuggest() {
		return fdSuggest;
	}

	public void setFdSuggest(Suggest fdSuggest) {
		this.fdSuggest = fdSuggest;
	}

	/**
	 * 修复策略类
	 */
	private Class<? extends IResultRepairStrategy> fdResultRepairStrategy = SQLResultRepairStrategy.class;

	public Class<? extends IResultRepairStrategy> getFdResultRepairStrategy() {
		return fdResultRepairStrategy;
	}

	public void setFdResultRepairStrategy(
			Class<? extends IResultRepairStrategy> fdResultRepairStrategy) {
		this.fdResultRepairStrategy = fdResultRepairStrategy;
	}

	/**
	 * 修复策略参数
	 */
	private JSONObject fdJson;

	public JSONObject getFdJson() {
		return fdJson;
	}

	public void setFdJson(JSONObject fdJson) {
		this.fdJson = fdJson;
	}

	/**
	 * <Description>设置策略参数
	 * 
	 * @param key
	 * @param value
	 */
	public void setParameter(Object key, Object value) {
		// The parameter object is created on the first call, so a result with no parameters keeps
		// fdJson null and getJsonString returns an empty string.
		if (fdJson == null) {
			fdJson = new JSONObject();
		}
		fdJson.put(key, value);
	}

	/**
	 * 获取修复策略参数的json字符串
	 * 
	 * @return
	 */
	public String getJsonString() {
		return fdJson != null ? fdJson.toString() : "";
	}
}
