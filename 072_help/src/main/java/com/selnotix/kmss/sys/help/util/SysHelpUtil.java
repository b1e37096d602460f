/*
 * Static helpers for the help module. One passes model initialisation from the request on to
 * SysAuthenUtil, and the other URL-decodes text as UTF-8 and passes null through unchanged.
 */
package com.selnotix.kmss.sys.help.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * 在线帮助的公共方法
 */
public class SysHelpUtil {

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysAuthenUtil.initModelFromRequest(model, requestContext);
	}

	/**
	 * 按 UTF-8 解码的链接，null 时返回 null
	 */
	public static String urlDecode(String url) {
		// Null is checked first because decode needs a string. Decoding also turns "+" into a
		// space, so "a%20b+c" becomes "a b c".
		return url == null ? null : URLDecoder.decode(url, StandardCharsets.UTF_8);
	}
}
