package com.selnotix.kmss.kms.common.webservice.form.doc;

import java.io.Serializable;

/**
 * One extend property of a maintained document: the property's column name and its value as
 * text (organization values as JSON with "names" and "ids").
 */
public class PropertyEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String columnName;

	private String value;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
