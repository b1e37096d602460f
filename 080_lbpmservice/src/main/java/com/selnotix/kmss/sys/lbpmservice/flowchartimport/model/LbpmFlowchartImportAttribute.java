package com.selnotix.kmss.sys.lbpmservice.flowchartimport.model;

/**
 * One allowed value of an import rule, as listed in the Excel template: its description, the
 * value written in the sheet, and whether it is the rule's default.
 */
public class LbpmFlowchartImportAttribute {

	private final String desc;

	private final String value;

	private final boolean isDefault;

	public LbpmFlowchartImportAttribute(String desc, String value) {
		this(desc, value, false);
	}

	public LbpmFlowchartImportAttribute(String desc, String value, boolean isDefault) {
		this.desc = desc;
		this.value = value;
		this.isDefault = isDefault;
	}

	public String getDesc() {
		return desc;
	}

	public String getValue() {
		return value;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
