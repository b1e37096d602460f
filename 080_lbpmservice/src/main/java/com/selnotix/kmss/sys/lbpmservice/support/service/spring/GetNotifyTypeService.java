/*
 * Builds the data for a notification-type select from the extensions registered at the notify
 * extension point under item "notifyType". Only extensions with no config service, or whose
 * service reports enabled, are used. A first pass over them derives the default value, and a
 * second builds the option list. The result is a one-element list whose map holds the option store
 * as JSON, a dojo mui/form/Select div with placeholder props, and the default value.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyConfigService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 动态获取通知方式配置的值
 */

@SuppressWarnings("unused")
public class GetNotifyTypeService implements IXMLDataBean {
	private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.notify";
	private static final String ITEM_NAME = "notifyType";
	private static final String PARAM_ISDEFAULT = "isDefault";
	private static final String PARAM_KEY = "key";
	private static final String PARAM_SERVICE = "service";
	private static final String PARAM_NAME = "name";

	@Override
    public List<?> getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, "*",
		        ITEM_NAME);
		String defaultValue = "";
		String[] optionValues = new String[0];
		String[] optionKeys = new String[0];
		// 因为如果用默认配置的通知，需知道这些通知方式是否启用，所以必须在取通知方式之前获取默认通知方式
		StringBuffer tempDefaultValue = new StringBuffer();
		// The first pass joins the keys of enabled extensions marked isDefault with ";". For
		// example, default keys "a" and "b" become "a;b" once the trailing ";" is trimmed.
		for (int i = 0; i < extensions.length; i++) {
			// 判断通知插件的扩展点是否启用，启用的才会在通知扩展点获取值
			ISysNotifyConfigService configService = (ISysNotifyConfigService) Plugin
			        .getParamValue(extensions[i], PARAM_SERVICE);
			// 启用通知方式,默认数据集会运用扩展点中配置的keys的值
			boolean enable = false;
			// The condition holds when no config service is configured or the service reports
			// enabled. The assignment to enable only records the service result.
			if (configService == null || (enable = configService.getNotifyType()) == true) {
				Boolean isDefault = (Boolean) Plugin.getParamValue(
				        extensions[i], PARAM_ISDEFAULT);
				if (isDefault) {
					String key = (String) Plugin.getParamValue(extensions[i],
					        PARAM_KEY);
					tempDefaultValue.append(key).append(";");
				}
			}
		}
		if (StringUtil.isNotNull(tempDefaultValue.toString())) {
			defaultValue = tempDefaultValue.substring(0,
			        tempDefaultValue.length() - 1);
		}

		// 查询默认的通知方式
		LbpmSettingDefault settingDefault = new LbpmSettingDefault();
		// A non-empty default notify type from LbpmSettingDefault replaces the default derived
		// from the extensions.
		if (StringUtil.isNotNull(settingDefault.getDefaultNotifyType())) {
			defaultValue = settingDefault.getDefaultNotifyType();
		}

		StringBuffer notifyValues = new StringBuffer();
		StringBuffer notifyNames = new StringBuffer();
		// The second pass appends key and name for every enabled extension in the same order, so
		// value i pairs with name i.
		for (int i = 0; i < extensions.length; i++) {
			// 判断通知插件的扩展点是否启用，启用的才会在通知扩展点获取值
			ISysNotifyConfigService configService = (ISysNotifyConfigService) Plugin
			        .getParamValue(extensions[i], PARAM_SERVICE);
			// 启用通知方式,默认数据集会运用扩展点中配置的keys的值
			boolean enable = false;
			if (configService == null || (enable = configService.getNotifyType()) == true) {
				String key = (String) Plugin.getParamValue(extensions[i],
				        PARAM_KEY);
				String name = (String) Plugin.getParamValue(extensions[i],
				        PARAM_NAME);
				if (name != null) {
					// A name containing any brace loses its first and last characters, so "{x}"
					// becomes "x".
					if (name.indexOf("{") != -1 || name.indexOf("}") != -1) {
						name = name.substring(1, name.length() - 1);
					}
				}
				notifyValues.append(key).append(";");
				notifyNames.append(name).append(";");
			}
		}
		if (StringUtil.isNotNull(notifyValues.toString())
		        && StringUtil.isNotNull(notifyNames.toString())) {
			optionValues = notifyValues.substring(0, notifyValues.length() - 1)
			        .split(";");
			optionKeys = notifyNames.substring(0, notifyNames.length() - 1)
			        .split(";");
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<div data-dojo-type='mui/form/Select' ");
		// The "!{...}" placeholders are written literally into the props.
		String value = "!{value}";
		JSONObject props = new JSONObject();
		props.accumulate("name", "!{name}");
		props.accumulate("value", value);
		props.accumulate("mul", "!{mul}");
		JSONArray array = new JSONArray();
		for (int i = 0; i < optionValues.length; i++) {
			JSONObject optionJ = new JSONObject();
			optionJ.accumulate("text", optionKeys[i]);
			optionJ.accumulate("value", optionValues[i]);
			array.add(optionJ);
		}
		props.accumulate("store", array);
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr)) {
			// Strips the outer braces of the JSON object so its body can sit inside
			// data-dojo-props. For example, {"name":"!{name}",...} becomes "name":"!{name}",....
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			sb.append(" ").append("data-dojo-props='").append(jsonStr)
			        .append("'");
		}
		sb.append("></div>");
		Map<String, String> node = new HashMap<String, String>();
		node.put("store", array.toString());
		node.put("jsonstr", sb.toString());
		node.put("defaultValue", defaultValue);
		rtnList.add(node);
		return rtnList;
    }
}
