package com.selnotix.kmss.dbcenter.echarts.forms;

import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

/**
 * Read view of a chart's configuration: the JSON object held in its fdCode.
 */
public class DbEchartsChartInfo {

	private final DbEchartsChart chart;

	private JSONObject config;

	public DbEchartsChartInfo(DbEchartsChart chart) {
		this.chart = chart;
	}

	public DbEchartsChart getChart() {
		return chart;
	}

	/**
	 * The parsed fdCode, or null when the chart has no code or the code is not a JSON object.
	 */
	public JSONObject getConfig() {
		if (config == null && chart != null && StringUtil.isNotNull(chart.getFdCode())) {
			String code = chart.getFdCode().trim();
			if (code.startsWith("{")) {
				config = JSONObject.fromObject(code);
			}
		}
		return config;
	}
}
