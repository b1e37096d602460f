/*
 * Collects what an overview chart needs: a title map, x and y axes, and series entries. Each list
 * starts empty and is filled through the getters or the add methods.
 */
package com.selnotix.kmss.sys.task.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of an overview chart: title, axes and one entry per series, filled step by step.
 */
public class ChartResult {

	private Map<String, Object> title = new HashMap<String, Object>();

	private List<StatAxis> xAxis = new ArrayList<StatAxis>();

	private List<StatAxis> yAxis = new ArrayList<StatAxis>();

	private List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();

	public Map<String, Object> getTitle() {
		return title;
	}

	public List<StatAxis> getxAxis() {
		return xAxis;
	}

	public List<StatAxis> getyAxis() {
		return yAxis;
	}

	public List<Map<String, Object>> getSeriesData() {
		return seriesData;
	}

	/**
	 * Each call appends one StatAxis, so the axes keep the order of the calls; there is no setter
	 * that replaces the list.
	 */
	public void addXAxis(String name, String type, String data) {
		xAxis.add(new StatAxis(name, type, data));
	}

	public void addYAxis(String name, String type, String data) {
		yAxis.add(new StatAxis(name, type, data));
	}
}
