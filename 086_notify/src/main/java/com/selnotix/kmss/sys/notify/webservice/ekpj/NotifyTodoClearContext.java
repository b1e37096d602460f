/*
 * Carries the two inputs of a clear or mark-done call: which to-do, by id, and optionally whose,
 * as a JSON string of owners.
 */
package com.selnotix.kmss.sys.notify.webservice.ekpj;

/**
 * 按待办ID清除、置为已办待办（可限定人员）的参数。
 */
public class NotifyTodoClearContext {

	/**
	 * 待办ID
	 */
	private String id;

	/**
	 * 待办所属人（JSON）
	 */
	private String targets;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTargets() {
		return targets;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}
}
