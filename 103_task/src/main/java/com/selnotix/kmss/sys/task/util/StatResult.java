/*
 * Holds the data of an analysis chart. It is like ChartResult, but it adds a chart type and
 * setters that replace the title, axis and series collections whole.
 */
package com.selnotix.kmss.sys.task.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of an analysis chart: title, chart type, axes and one entry per series.
 */
public class StatResult {

	private Map<String, Object> title = new HashMap<String, Object>();

	/**
	 * Null until setChartType is called; the other fields start as empty collections.
	 */
	private String chartType;

	private List<StatAxis> xAxis = new ArrayList<StatAxis>();

	private List<StatAxis> yAxis = new ArrayList<StatAxis>();

	private List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();

	public Map<String, Object> getTitle() {
		return title;
	}

	public void setTitle(Map<String, Object> title) {
		this.title = title;
	}

	public String getChartType() {
		return chartType;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	public List<StatAxis> getxAxis() {
		return xAxis;
	}

	/**
	 * Replaces the held list; a caller can also add to the list returned by getxAxis.
	 */
	public void setxAxis(List<StatAxis> xAxis) {
		this.xAxis = xAxis;
	}

	public List<StatAxis> getyAxis() {
		return yAxis;
	}

	public void setyAxis(List<StatAxis> yAxis) {
		this.yAxis = yAxis;
	}

	public List<Map<String, Object>> getSeriesData() {
		return seriesData;
	}

	public void setSeriesData(List<Map<String, Object>> seriesData) {
		this.seriesData = seriesData;
	}
}
