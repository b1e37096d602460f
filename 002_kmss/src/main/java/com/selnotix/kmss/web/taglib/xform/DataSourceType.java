package com.selnotix.kmss.web.taglib.xform;

/**
 * One option of an option field (radio, check box, select): its value, the text shown, and
 * whether it is chosen when the field has no value.
 */
public class DataSourceType {

	private String name;

	private String value;

	private Boolean isDefault = Boolean.FALSE;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault == null ? Boolean.FALSE : isDefault;
	}
}
