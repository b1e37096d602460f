/*
 * Splits dotted names from a detail-table mapping and one of its parameters into the parts before
 * and after the first dot. The two-argument constructor does all the work: it reads the mapping's
 * master and child values and the parameter's name and expression. It strips one character from
 * each end of the expression to get fieldName, then derives every prefix/suffix pair through
 * getPropertyName. The no-argument constructor plus the setters let callers fill the same fields
 * by hand.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration;

import com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration.Paramenter;

public class FieldNameTemp {

	private String masterId;

	private String masterIdPrefix;

	private String masterIdSuffix;

	private String expression;

	private String fieldName;

	private String firstPropertyName;

	private String subPropertyName;

	private String masterMapping;

	private String childMapping;

	private String masterFirstName;

	private String masterSubName;

	private String childFirstName;

	private String childSubName;

	public FieldNameTemp() {
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFirstPropertyName() {
		return firstPropertyName;
	}

	public void setFirstPropertyName(String firstPropertyName) {
		this.firstPropertyName = firstPropertyName;
	}

	public String getSubPropertyName() {
		return subPropertyName;
	}

	public void setSubPropertyName(String subPropertyName) {
		this.subPropertyName = subPropertyName;
	}

	public String getMasterMapping() {
		return masterMapping;
	}

	public void setMasterMapping(String masterMapping) {
		this.masterMapping = masterMapping;
	}

	public String getChildMapping() {
		return childMapping;
	}

	public void setChildMapping(String childMapping) {
		this.childMapping = childMapping;
	}

	public String getMasterFirstName() {
		return masterFirstName;
	}

	public void setMasterFirstName(String masterFirstName) {
		this.masterFirstName = masterFirstName;
	}

	public String getMasterSubName() {
		return masterSubName;
	}

	public void setMasterSubName(String masterSubName) {
		this.masterSubName = masterSubName;
	}

	public String getChildFirstName() {
		return childFirstName;
	}

	public void setChildFirstName(String childFirstName) {
		this.childFirstName = childFirstName;
	}

	public String getChildSubName() {
		return childSubName;
	}

	public void setChildSubName(String childSubName) {
		this.childSubName = childSubName;
	}

	public String getMasterIdPrefix() {
		return masterIdPrefix;
	}

	public void setMasterIdPrefix(String masterIdPrefix) {
		this.masterIdPrefix = masterIdPrefix;
	}

	public String getMasterIdSuffix() {
		return masterIdSuffix;
	}

	public void setMasterIdSuffix(String masterIdSuffix) {
		this.masterIdSuffix = masterIdSuffix;
	}

	// type为true时取第一个"."之前的部分，否则取之后的部分
	private String getPropertyName(String fieldName, boolean type) {
		// With no dot, indexOf gives -1: the before-part branch then throws
		// StringIndexOutOfBoundsException, while the after-part branch returns the whole string
		// through substring(0). Example: "a.b.c" gives "a" for true and "b.c" for false.
		int index = fieldName.indexOf(".");
		String propertyName = "";
		if (type) {
			propertyName = fieldName.substring(0, index);
		} else {
			propertyName = fieldName.substring(index + 1);
		}
		return propertyName;
	}

	/**
	 * Every input string used here must be non-null and contain a dot, and the expression must
	 * have at least two characters, or a call below throws.
	 */
	public FieldNameTemp(DetaileTableMapping detaileTableMapping, Paramenter param) {
		masterMapping = detaileTableMapping.getMappingMasterValue();
		childMapping = detaileTableMapping.getMappingChildValue();
		masterId = param.getName().getValue();
		masterIdPrefix = getPropertyName(param.getName().getValue(), true);
		masterIdSuffix = getPropertyName(param.getName().getValue(), false);
		expression = param.getExpression().getValue();
		// Drops the first and last character of the expression, so "[x.y]" yields fieldName "x.y",
		// firstPropertyName "x" and subPropertyName "y".
		fieldName = expression.substring(1, expression.length() - 1);
		firstPropertyName = getPropertyName(fieldName, true);
		subPropertyName = getPropertyName(fieldName, false);
		masterFirstName = getPropertyName(masterMapping, true);
		masterSubName = getPropertyName(masterMapping, false);
		childFirstName = getPropertyName(childMapping, true);
		childSubName = getPropertyName(childMapping, false);
	}
}
