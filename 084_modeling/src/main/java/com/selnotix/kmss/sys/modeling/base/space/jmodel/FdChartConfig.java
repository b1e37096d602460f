package com.selnotix.kmss.sys.modeling.base.space.jmodel;

/**
 * Chart portlet config of a space: value is the id of the chart record and nodeType its kind (0 screen, 1 chart, ...).
 */
public class FdChartConfig {

	private String value;

	private String nodeType;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
}
