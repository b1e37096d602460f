package com.selnotix.kmss.km.keydata.plugin;

/**
 * One "showKeydataUsed" extension entry: the label, the action URL of the page that lists the
 * documents using a keydata record, and the form name the entry belongs to.
 */
public class KeydataPluginShowData {

	private String name;

	private String actionUrl;

	private String formName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}
}
