/*
 * Form rights with numeric levels: None 0, View 1, Edit 2.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

public enum RIGHT {

	View(1), Edit(2), None(0);
	private final int leval;

	RIGHT(int i) {
		this.leval = i;
	}
	public int getLeval() {
		return leval;
	}
}
