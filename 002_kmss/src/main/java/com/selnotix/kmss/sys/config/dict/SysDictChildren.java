/*
 * Serializable holder of one child property name under an object or list property. Only the name
 * is kept.
 */
package com.selnotix.kmss.sys.config.dict;

import java.io.Serializable;

/**
 * 对象或列表属性的子属性
 */
public class SysDictChildren implements Serializable {

	private static final long serialVersionUID = -3155367047316902211L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
