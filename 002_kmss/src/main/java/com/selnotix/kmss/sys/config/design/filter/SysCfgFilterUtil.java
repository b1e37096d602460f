/*
 * Splits filter expressions of the form name(parameters) into a filter name and a parameter map,
 * which the optimizers use to inspect and rewrite filters.
 */
package com.selnotix.kmss.sys.config.design.filter;

import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class SysCfgFilterUtil {

	public static String getFilterName(String expression) {
		int openIndex = expression.indexOf('(');
		// 无参数的表达式本身即为过滤器名
		if (openIndex < 0) {
			return expression;
		}
		return expression.substring(0, openIndex);
	}

	/**
	 * Takes the text between the first '(' and the last ')', or up to the end when ')' is missing,
	 * and parses it with StringUtil.getParameterMap using ',' as the separator; without '(' an
	 * empty HashMap is returned.
	 */
	public static Map<String, String[]> getParameterMap(String expression) {
		int openIndex = expression.indexOf('(');
		if (openIndex > -1) {
			int closeIndex = expression.lastIndexOf(")");
			if (closeIndex < 0) {
				closeIndex = expression.length();
			}
			String parameter = expression.substring(openIndex + 1,
					closeIndex);
			return StringUtil.getParameterMap(parameter, ",");
		}
		return new HashMap<String, String[]>();
	}

	/**
	 * 获取参数
	 * 
	 * @param parameterMap
	 *            参数映射
	 * @param key
	 *            参数键
	 * @return 参数的第一个值，不存在时返回null
	 */
	public static String getParameterValue(Map<String, String[]> parameterMap,
			String key) {
		if (parameterMap.containsKey(key)) {
			return parameterMap.get(key)[0];
		}
		return null;
	}

	/**
	 * 获取参数值集合
	 * 
	 * @param parameterMap
	 *            参数映射
	 * @param key
	 *            参数键
	 * @return 参数值集合
	 */
	public static String[] getParameterValues(
			Map<String, String[]> parameterMap, String key) {
		String value = getParameterValue(parameterMap, key);
		if (value != null) {
			// Splits on ';' and drops the surrounding spaces, so the value 'a ; b' yields a and b.
			return value.split("\\s*;\\s*");
		}
		return new String[0];
	}

}
