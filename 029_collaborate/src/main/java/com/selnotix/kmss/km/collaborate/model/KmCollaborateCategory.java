/*
 * Category of collaborations holding a name, an order number and a deleted flag. Each is a
 * nullable wrapper type, and getFormClass returns null, so no form class is tied to it.
 */
package com.selnotix.kmss.km.collaborate.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * Category of collaborations: name, order and the fdDeleted flag the category lists filter on.
 */
public class KmCollaborateCategory extends BaseModel {

	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * Boolean, so besides true and false it may be null when never set.
	 */
	protected Boolean fdDeleted;

	public Boolean getFdDeleted() {
		return fdDeleted;
	}

	public void setFdDeleted(Boolean fdDeleted) {
		this.fdDeleted = fdDeleted;
	}

	public Class getFormClass() {
		return null;
	}
}
