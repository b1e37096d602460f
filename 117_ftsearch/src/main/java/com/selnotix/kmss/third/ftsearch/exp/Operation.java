/*
 * Pairs an Operator with its ExpItem operands as a plain bean.
 */
package com.selnotix.kmss.third.ftsearch.exp;

import com.selnotix.kmss.third.ftsearch.mapping.ExpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An operator applied to its operands, each already mapped.
 */
public class Operation {

	private Operator operator;

	/**
	 * Starts empty rather than null, so operands can be added without setting a list first.
	 */
	private List<ExpItem> params = new ArrayList<ExpItem>();

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public List<ExpItem> getParams() {
		return params;
	}

	public void setParams(List<ExpItem> params) {
		this.params = params;
	}
}
