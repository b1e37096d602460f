package com.selnotix.kmss.sys.portal.cloud.dto;


/**
 * An icon of the cloud portal, by name (e.g. "folder-open").
 */
public class IconDataVO {

	private String name;

	private String color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
