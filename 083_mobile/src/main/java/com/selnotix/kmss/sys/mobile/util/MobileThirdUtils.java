/*
 * Builds the third-party signing key and file for a request's client type from extensions of the
 * "com.selnotix.kmss.sys.mobile.third.integrate" point. The extension list is loaded once into a
 * static field, and getSignInfo matches each extension's clientType against
 * MobileUtil.getClientType.
 */
package com.selnotix.kmss.sys.mobile.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 推送到客户端的信息构造<br/>
 * 通过扩展点构造第三方签名信息
 */
public class MobileThirdUtils {

	/**
	 * 扩展点ID
	 */
	private static final String ID = "com.selnotix.kmss.sys.mobile.third.integrate";

	/**
	 * 第三方应用集合
	 */
	private static List<IExtension> extensionList = null;

	/**
	 * 获取第三方应用集合
	 */
	public static List<IExtension> getExtensionList() {
		// The list is loaded on first use and kept in the static field afterwards, so later calls
		// skip the extension lookup.
		if (extensionList == null) {
			IExtension[] exs = Plugin.getExtensions(ID, "*");
			extensionList = ArrayUtil.convertArrayToList(exs);
		}
		return extensionList;
	}

	/**
	 * 获取与当前客户端类型匹配的第三方签名（key、file）
	 */
	public static JSONObject getSignInfo(HttpServletRequest request)
			throws Exception {
		JSONObject json = new JSONObject();
		List<IExtension> extensionList = getExtensionList();
		// Every matching extension overwrites "key" and "file", so the last match wins; with no
		// match an empty object is returned.
		for (IExtension extension : extensionList) {
			// The parameter is cast to Integer and unboxed before the comparison.
			int clientType = (Integer) Plugin.getParamValue(extension, "clientType");
			if (MobileUtil.getClientType(request) == clientType) {
				json.put("key", Plugin.getParamValue(extension, "key"));
				json.put("file", Plugin.getParamValue(extension, "file"));
			}
		}
		return json;
	}
}
