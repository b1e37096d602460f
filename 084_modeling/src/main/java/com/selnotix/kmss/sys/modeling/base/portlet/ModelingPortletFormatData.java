package com.selnotix.kmss.sys.modeling.base.portlet;

/**
 * One data item a portlet format shows (such as the subject, a link or an image): its key, its
 * data type and the label the config page shows for it.
 */
public class ModelingPortletFormatData {

	private String name;

	private String type;

	private String text;

	public ModelingPortletFormatData() {
	}

	public ModelingPortletFormatData(String name, String type, String text) {
		this.name = name;
		this.type = type;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
