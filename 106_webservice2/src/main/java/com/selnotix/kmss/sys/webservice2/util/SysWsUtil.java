package com.selnotix.kmss.sys.webservice2.util;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.util.PasswordUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers of the web service module.
 */
public class SysWsUtil {

	/** The password as web service accounts store it (encrypted with the system key). */
	public static String encryptPwd(String password) throws Exception {
		return PasswordUtil.desEncrypt(password);
	}

	/** Name of the service bean: the last segment of the request path, e.g. ".../sysNotifyTodoWebService". */
	public static String getServiceBeanFromUrl(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Whether the client address is among the allowed ones (";" or ","-separated; "*" matches any
	 * part, e.g. "192.168.1.*"). No allowed addresses means any address.
	 */
	public static boolean isExistedIp(String clientIp, String accessIps) {
		if (StringUtil.isNull(accessIps)) {
			return true;
		}
		if (clientIp == null) {
			return false;
		}
		for (String allowed : accessIps.split("[;,\\s]+")) {
			if (allowed.isEmpty()) {
				continue;
			}
			String regex = allowed.trim().replace(".", "\\.").replace("*", "[0-9a-fA-F:]*");
			if (clientIp.matches(regex)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The form values (a JSON object) as a map; values of date properties of the model become
	 * dates (a string in the system's date-time format, or milliseconds).
	 */
	public static Map<String, Object> json2map(String json, SysDictModel dict) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		JSONObject obj = JSONObject.parseObject(json);
		if (obj == null) {
			return map;
		}
		Map<String, SysDictCommonProperty> props = dict == null ? null : dict.getPropertyMap();
		for (Map.Entry<String, Object> e : obj.entrySet()) {
			Object value = e.getValue();
			SysDictCommonProperty prop = props == null ? null : props.get(e.getKey());
			if (prop != null && value != null && prop.getType() != null && prop.getType().startsWith("Date")) {
				if (value instanceof Number) {
					value = new java.util.Date(((Number) value).longValue());
				} else if (StringUtil.isNotNull(value.toString())) {
					String pattern = "Date".equals(prop.getType()) ? DateUtil.PATTERN_DATE : "yyyy-MM-dd HH:mm:ss";
					value = DateUtil.convertStringToDate(value.toString(), pattern);
				}
			}
			map.put(e.getKey(), value);
		}
		return map;
	}
}
