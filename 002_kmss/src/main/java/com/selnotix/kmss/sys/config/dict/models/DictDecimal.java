/*
 * Serializable holder pairing an optional Integer value, null until set, with an inclusive flag
 * that defaults to false; it carries no logic of its own.
 */
package com.selnotix.kmss.sys.config.dict.models;

import java.io.Serializable;

public class DictDecimal implements Serializable {

	private static final long	serialVersionUID	= 5084046066421990980L;
	
	private boolean inclusive = false;
	
	private Integer value = null;

	public boolean isInclusive() {
		return inclusive;
	}

	public void setInclusive(boolean inclusive) {
		this.inclusive = inclusive;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
