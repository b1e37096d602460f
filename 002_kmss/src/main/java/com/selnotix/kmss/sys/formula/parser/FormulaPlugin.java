/*
 * Collects formula function implementation class names from the extensions registered under this
 * plugin ID for one extension point. getFunctionList reads only the "function" items, and
 * getFunctionListAll appends the "function_ScriptEngine" items after them. Each returns an empty
 * list when nothing is registered.
 */
package com.selnotix.kmss.sys.formula.parser;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FormulaPlugin {
	private static final String ID = "com.selnotix.kmss.sys.formula";
	private static final String FUNCTION_ITEM = "function";

	/**
	 * @param extPoint
	 *            扩展点名称
	 * @return 函数实现类名列表
	 */
	public static List<String> getFunctionList(String extPoint) {
		// A blank extension point is replaced by "*" before the lookup.
		if (StringUtil.isNull(extPoint)) {
			extPoint = "*";
		}
		String item = FUNCTION_ITEM;
		List<String> rtnVal = new ArrayList<String>();
		IExtension[] extensions = Plugin.getExtensionsIncludeGlobal(
				ID, extPoint, item);
		if (extensions != null) {
			for (IExtension extension : extensions) {
				String className = Plugin
						.getParamValueString(extension, "className");
				rtnVal.add(className);
			}
			return rtnVal;
		} else {
			return rtnVal;
		}
	}
	
	private static final String FUNCTION_ITEM_ScriptEngine = "function_ScriptEngine";
	
	public static List<String> getFunctionListAll(String extPoint) {
		// Keeps the "function" class names first and appends the script-engine ones to the same
		// list.
		List<String> rtnVal = getFunctionList(extPoint);
		
		if (StringUtil.isNull(extPoint)) {
			extPoint = "*";
		}
		String item = FUNCTION_ITEM_ScriptEngine;
		IExtension[] extensions = Plugin.getExtensionsIncludeGlobal(ID, extPoint,
				item);
		if (extensions != null) {
			for (IExtension extension : extensions) {
				String className = Plugin.getParamValueString(extension,
						"className");
				rtnVal.add(className);
			}
			return rtnVal;
		} else {
		
			return rtnVal;
		}
	}
}
