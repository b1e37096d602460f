/*
 * Decides whether a call uses the EKP list integration type, preferring a per-call setting over
 * the configured one.
 */
package com.selnotix.kmss.tic.rest.connector.Utils;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.tic.rest.connector.TicRestConstants;

/**
 * 调用参数工具
 */
public class ParamUrlUtil {

	/**
	 * 集成方式是否为EKP列表: the call's own integrateType, else the configured one.
	 */
	public static boolean isEkpListType(JSONObject req, JSONObject params) {
		String type = null;
		// A key present in params wins even when its value is null, and req is then not read; with
		// neither set the result is false.
		if (params != null && params.containsKey(TicRestConstants.INTEGRATE_TYPE)) {
			type = params.getString(TicRestConstants.INTEGRATE_TYPE);
		} else if (req != null) {
			type = req.getString(TicRestConstants.INTEGRATE_TYPE);
		}
		return TicRestConstants.EKP_LIST_TYPE.equals(type);
	}
}
