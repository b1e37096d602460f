package com.selnotix.kmss.common.dao;

import java.io.Serializable;

import org.hibernate.type.Type;

/**
 * A named query parameter: its value, and the Hibernate type to bind it with (null lets Hibernate
 * guess from the value).
 */
public class HQLParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Object value;

	private Type type;

	public HQLParameter() {
	}

	public HQLParameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public HQLParameter(String name, Object value, Type type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
