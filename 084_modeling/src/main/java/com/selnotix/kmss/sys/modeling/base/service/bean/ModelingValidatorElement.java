package com.selnotix.kmss.sys.modeling.base.service.bean;

/**
 * A form field that a data validation found new, changed or deleted against the database table, with its column, label, type and the message shown.
 */
public class ModelingValidatorElement {

	private String dbColName;

	private String propertyLabel;

	private String type;

	private String msg;

	public String getDbColName() {
		return dbColName;
	}

	public void setDbColName(String dbColName) {
		this.dbColName = dbColName;
	}

	public String getPropertyLabel() {
		return propertyLabel;
	}

	public void setPropertyLabel(String propertyLabel) {
		this.propertyLabel = propertyLabel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
