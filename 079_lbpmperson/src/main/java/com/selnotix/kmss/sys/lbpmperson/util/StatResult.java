/*
 * A mutable holder for one chart: a title map, one axis object per direction and a series map,
 * each with its own getter and setter.
 */
package com.selnotix.kmss.sys.lbpmperson.util;

import java.util.Map;

/**
 * Data of one statistics chart, handed to the chart page: title, axes and series.
 */
public class StatResult {

	private Map<String, Object> title;

	private StatAxis xAxis;

	private StatAxis yAxis;

	private Map<String, Object> seriesData;

	public Map<String, Object> getTitle() {
		return title;
	}

	public void setTitle(Map<String, Object> title) {
		this.title = title;
	}

	/**
	 * The lowercase x after get and set keeps the bean property named xAxis, and yAxis below works
	 * the same way.
	 */
	public StatAxis getxAxis() {
		return xAxis;
	}

	public void setxAxis(StatAxis xAxis) {
		this.xAxis = xAxis;
	}

	public StatAxis getyAxis() {
		return yAxis;
	}

	public void setyAxis(StatAxis yAxis) {
		this.yAxis = yAxis;
	}

	public Map<String, Object> getSeriesData() {
		return seriesData;
	}

	public void setSeriesData(Map<String, Object> seriesData) {
		this.seriesData = seriesData;
	}
}
