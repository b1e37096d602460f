package com.selnotix.kmss.sys.attachment.thirdSfs.util;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.service.SysAttStandardThirdProxyService;
import com.selnotix.kmss.sys.attachment.thirdSfs.service.extend.SysAttExtendYozoProxyService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * Calls the proxy service of a third-party document service by its type: the bean
 * "sysAtt&lt;Type&gt;ProxyService" (e.g. "sysAttYozoProxyService"), supplied with that integration.
 */
public class SysAttThirdProxyUtil {

	private static Object getProxy(String type) {
		String name = "sysAtt" + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "ProxyService";
		return SpringBeanUtil.getBean(name);
	}

	/** Url where the document of the parameters can be read online. */
	public static ThirdSfsResponseResult getViewUrl(String type, JSONObject params) throws Exception {
		return ((SysAttStandardThirdProxyService) getProxy(type)).getViewUrl(params);
	}

	/** Asks the Yozo service whether an edited document is still being saved. */
	public static ThirdSfsResponseResult modifyAndSave(String type, JSONObject params) throws Exception {
		return ((SysAttExtendYozoProxyService) getProxy(type)).modifyAndSave(params);
	}
}
