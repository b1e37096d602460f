/*
 * Shared helpers for Excel import rules. They parse and check day/hour/minute strings, format them
 * back, and resolve organisation names through the import service.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service;

import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 流程Excel导入规则
 */
public abstract class AbstractFlowchartImportRule implements AbstractRule {

	/**
	 * 校验时间字符串
	 */
	protected boolean checkByDateSting(String dateString) {
		Pattern p = Pattern.compile("(\\d+)[d|D];(\\d+)[h|H];(\\d+)[m|M]");
		Matcher m = p.matcher(dateString);
		// find() searches anywhere in the string, so surrounding text such as "x2d;4h;30m" still
		// passes.
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取时间Map
	 */
	protected Map<String, String> getDateMap(String dateString) {
		Map<String, String> map = new HashMap<String, String>();
		Pattern p = Pattern.compile("(\\d+)[d|D];(\\d+)[h|H];(\\d+)[m|M]");
		Matcher m = p.matcher(dateString);
		// "2d;4h;30m" gives d=2, h=4, m=30. With no match the map stays empty and each get returns
		// null.
		if (m.find()) {
			map.put("d", m.group(1));
			map.put("h", m.group(2));
			map.put("m", m.group(3));
		}
		return map;
	}
	
	/**
	 * 根据名称获取组织的ID列表和名称列表
	 */
	protected Map<String, List<String>> getOrgByName(String name) throws Exception {
		// The service bean is looked up again on every call.
		ILbpmFlowchartImportService lbpmFlowchartImportService = (ILbpmFlowchartImportService) SpringBeanUtil.getBean("lbpmFlowchartImportService");
		return lbpmFlowchartImportService.getOrgByName(name);
	}
	
	/**
	 * 格式化字符串
	 */
	protected String formatString(String value) {
		if (StringUtil.isNull(value)) {
			return "";
		} else {
			return value;
		}
	}
	
	/**
	 * 格式化时间字符串
	 */
	protected String formatDateString(String day, String hour, String min) {
		// Inverse of getDateMap: ("2","4","30") gives "2d;4h;30m".
		return day + "d;" + hour + "h;" + min + "m";
	}
	
}
