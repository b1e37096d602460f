/*
 * Plain holder for one query condition, with no logic of its own. The no-argument constructor and
 * the setters let a binder fill it, and the three-argument constructor builds a condition in code.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.basic;

/**
 * One condition of a simple query: field, operator and value. Type "3" asks for an empty value.
 */
public class HQLWhere {
	private String field;
	private String value;
	private String operator;
	private String type;

	public HQLWhere() {
	}

	/**
	 * Type stays null here and must be set separately when a condition needs it.
	 */
	public HQLWhere(String field, String value, String operator) {
		this.field = field;
		this.value = value;
		this.operator = operator;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
