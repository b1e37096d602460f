/*
 * Plain holder of the two addTags inputs, both kept as raw strings; nothing here parses or checks
 * them.
 */
package com.selnotix.kmss.sys.tag.webservice;

/**
 * addTags 的参数：应用名与以空格分隔的标签。
 */
public class TagAddContext {

	private String appName;

	private String tags;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
