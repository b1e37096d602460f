package com.selnotix.kmss.sys.modeling.base.model;

/**
 * A column of a model's physical table: its name and database type name.
 */
public class ModelingPhysicalTable {

	private String fdColumnName;

	private String fdTypeName;

	public String getFdColumnName() {
		return fdColumnName;
	}

	public void setFdColumnName(String fdColumnName) {
		this.fdColumnName = fdColumnName;
	}

	public String getFdTypeName() {
		return fdTypeName;
	}

	public void setFdTypeName(String fdTypeName) {
		this.fdTypeName = fdTypeName;
	}
}
