/*
 * Serves robot node configs from two plugin extension points: a robot point, and a workflow robot
 * point that is searched second. getDataList lists the entries as maps whose unid joins a range
 * and the extension's unid with @Robot@. getConfigExtensionByUnid splits such a unid back apart to
 * find the extension. Every lookup tries the robot point before the workflow point.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.support;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeConfigService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RobotNodeConfigServiceImp implements IXMLDataBean,
		RobotNodeConfigService {
	private static final String ROBOT_EXTENSION_POINT = "com.selnotix.kmss.lbpm.engine.robot";
	private static final String WORKFLOW_ROBOT_EXTENSION_POINT = "com.selnotix.kmss.sys.workflow.support.oa.robot.support";
	private static final String PARAM_ITEM = "robot";
	private static final String PARAM_UNID = "unid";
	private static final String PARAM_CATEGORY = "category";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_URL = "url";
	private static final String PARAM_CLASS = "class";
	private static final String PARAM_DESCRIPTION = "description";
	/**
	 * Used both to build and to split unids. split reads it as a regex, and it contains no special
	 * characters.
	 */
	private static final String UNID_DELIMITERS = "@Robot@";

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// 全部的配置插件模块
		rtnList.addAll(getListByRange("*"));
		// 这个模块
		String modelName = requestInfo.getRequest().getParameter("modelName");
		// Without modelName only the * range is listed. With it, that range's entries are appended
		// after the * entries, with no de-duplication.
		if (modelName != null) {
			rtnList.addAll(getListByRange(modelName));
		}
		return rtnList;
	}

	@Override
	public IExtension getConfigExtensionByUnid(String unid) {
		// Expects a non-null unid. For example, modA@Robot@r1 splits into [modA, r1], and r1 alone
		// gives [r1]. split drops trailing empty parts, so modA@Robot@ gives [modA] and modA
		// becomes the unid searched. Any parts after the second are ignored.
		String[] unidArray = unid.split(UNID_DELIMITERS);
		String range = "*";
		String pUnid = null;
		if (unidArray.length == 1) {
			pUnid = unidArray[0];
		} else {
			pUnid = unidArray[1];
		}
		// This first pass always uses range * and ignores the range part of the unid.
		IExtension[] extensions = Plugin.getExtensions(ROBOT_EXTENSION_POINT,
				range);
		IExtension result = Plugin.getExtension(extensions, "unid", pUnid);
		if (result != null) {
			return result;
		}
		// 为了兼容流程服务，在这里查找一次
		extensions = Plugin.getExtensions(WORKFLOW_ROBOT_EXTENSION_POINT,
				range);
		result = Plugin.getExtension(extensions, "unid", pUnid);
		// If neither point matches in range *, the lookup is repeated with the range taken from
		// the unid.
		if (result != null) {
			return result;
		}
		// 沿用之前按范围查找的方式
		return getConfigExtensionByUnidOld(unid);
	}

	/**
	 * Splits the unid as above but uses the first part as the range, so modA@Robot@r1 searches for
	 * r1 only within range modA. It tries the robot point and then the workflow point, and returns
	 * null if neither matches.
	 */
	public IExtension getConfigExtensionByUnidOld(String unid) {
		String[] unidArray = unid.split(UNID_DELIMITERS);
		String range = "*";
		String pUnid = null;
		if (unidArray.length == 1) {
			pUnid = unidArray[0];
		} else {
			range = unidArray[0];
			pUnid = unidArray[1];
		}
		IExtension[] extensions = Plugin.getExtensions(ROBOT_EXTENSION_POINT,
				range);
		IExtension result = Plugin.getExtension(extensions, "unid", pUnid);
		if (result != null) {
			return result;
		}
		extensions = Plugin.getExtensions(WORKFLOW_ROBOT_EXTENSION_POINT,
				range);
		return Plugin.getExtension(extensions, "unid", pUnid);
	}

	/**
	 * Lists the robot point's entries first and the workflow point's entries second, all tagged
	 * with the given range.
	 */
	private List<Map<String, String>> getListByRange(String range) {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// 新的机器人节点配置插件
		IExtension[] globalExtensions = Plugin.getExtensions(
				ROBOT_EXTENSION_POINT, range, PARAM_ITEM);
		for (IExtension extension : globalExtensions) {
			Map<String, String> node = getNodeMap(range, extension);
			rtnList.add(node);
		}
		// 原有的机器人节点配置插件
		globalExtensions = Plugin.getExtensions(WORKFLOW_ROBOT_EXTENSION_POINT,
				range, PARAM_ITEM);
		for (IExtension extension : globalExtensions) {
			Map<String, String> node = getNodeMap(range, extension);
			rtnList.add(node);
		}
		return rtnList;
	}

	private Map<String, String> getNodeMap(String range, IExtension extension) {
		// The unid is prefixed with the range and the delimiter so that
		// getConfigExtensionByUnidOld can recover both parts. With range * and unid r1, the value
		// is *@Robot@r1, which splits back into range * and unid r1.
		Map<String, String> node = new HashMap<String, String>();
		// 获取id
		node.put(
				"unid",
				range
						+ UNID_DELIMITERS
						+ getNotNullValue(Plugin.getParamValue(extension,
								PARAM_UNID)));
		// 类型名称
		node.put("category", getNotNullValue(Plugin.getParamValue(extension,
				PARAM_CATEGORY)));
		node.put("type", getNotNullValue(Plugin.getParamValue(extension,
				PARAM_TYPE)));
		node.put("url", getNotNullValue(Plugin.getParamValue(extension,
				PARAM_URL)));
		node.put("class", getNotNullValue(Plugin.getParamValue(extension,
				PARAM_CLASS)));
		// 描述
		node.put("description", getNotNullValue(Plugin.getParamValueString(
				extension, PARAM_DESCRIPTION)));
		return node;
	}

	private String getNotNullValue(Object value) {
		// Expects String parameter values, so any other type fails the cast. Values that
		// StringUtil reports as null become an empty string, so every map value is non-null.
		String _value = (String) value;
		return StringUtil.isNull(_value) ? "" : _value;
	}
}
