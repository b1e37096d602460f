/*
 * Persistent item of the DAO tests with a name, a group and an order, all set by the
 * three-argument constructor.
 */
package com.selnotix.kmss.common.dao;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * Model of the DAO tests (mapped by DaoTestItem.hbm.xml).
 */
public class DaoTestItem extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdGroup;

	/**
	 * Sorted on in the tests; setUp gives items a to e the orders 5 down to 1.
	 */
	private Integer fdOrder;

	/**
	 * Hibernate needs a no-argument constructor to create loaded items.
	 */
	public DaoTestItem() {
	}

	public DaoTestItem(String fdName, String fdGroup, Integer fdOrder) {
		this.fdName = fdName;
		this.fdGroup = fdGroup;
		this.fdOrder = fdOrder;
	}

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdGroup() {
		return fdGroup;
	}

	public void setFdGroup(String fdGroup) {
		this.fdGroup = fdGroup;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
}
