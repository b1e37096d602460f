package com.selnotix.kmss.dbcenter.echarts.util;

import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChartSet;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

/**
 * Chart helpers of the dbcenter module.
 */
public class ChartUtil {

	/** Key of the theme inside a chart's or chart set's JSON code. */
	public static final String THEME_KEY = "theme";

	public static Object getChartSettingTheme(DbEchartsChart chart) {
		return chart == null ? null : getTheme(chart.getFdCode());
	}

	public static Object getChartSettingTheme(DbEchartsChartSet chartSet) {
		return chartSet == null ? null : getTheme(chartSet.getFdCode());
	}

	/**
	 * The theme set in the JSON code; null when there is none or the code is no JSON object.
	 */
	private static Object getTheme(String code) {
		if (StringUtil.isNull(code) || !code.trim().startsWith("{")) {
			return null;
		}
		JSONObject json = JSONObject.fromObject(code.trim());
		return json.containsKey(THEME_KEY) ? json.get(THEME_KEY) : null;
	}
}
