/*
 * Looks up task-analysis extensions and reads their configured parameters by name: executor, chart
 * type, condition pages, forward and script.
 */
package com.selnotix.kmss.sys.task.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.task.service.analyze.SysTaskAnalyzeExecutor;

public class SysTaskAnalyzeExecutorPlugin {

	private final static String STAT_POINT = "com.selnotix.kmss.sys.task.analyze";
	private final static String STAT_ITEM = "analyze";

	public  static IExtension getExtensionForStat(String key) {
		IExtension[] extensions = getStatExtensions();
		String type = "";
		// Keys 1, 2, 4 and 5 select the weight, eval, type or trend analysis type; any other key
		// searches with an empty type.
		if("1".equals(key)) {
			type = "weight.analyze";
		}else if("2".equals(key)) {
			type = "eval.analyze";
		}else if("4".equals(key)) {
			type = "type.analyze";
		}else if("5".equals(key)) {
			type = "trend.analyze";
		}
		return Plugin.getExtension(extensions, "type", type);
	}

	public static IExtension[] getStatExtensions() {
		return Plugin.getExtensions(STAT_POINT, "*", STAT_ITEM);
	}

	/**
	 * The executor parameter is cast to SysTaskAnalyzeExecutor, so a value of another type fails
	 * with ClassCastException.
	 */
	public static SysTaskAnalyzeExecutor getStat(IExtension extension){
		return (SysTaskAnalyzeExecutor) Plugin.getParamValue(
				extension, "executor");
	}

	public static String getChartType(IExtension extension){
		return (String) Plugin.getParamValue(extension, "chartType");
	}

	public static String getConditionJsp(IExtension extension){
		return (String) Plugin.getParamValue(extension, "conditionJsp");
	}

	public static String getConditionJsp4m(IExtension extension){
		return (String) Plugin.getParamValue(extension, "conditionJsp4m");
	}

	public static String getShowForward(IExtension extension) {
		return (String) Plugin.getParamValue(extension, "showForward");
	}

	public static String getExtJs(IExtension extension) {
		return (String) Plugin.getParamValue(extension, "extJs");
	}

}
