/*
 * Holds the fields shared by navigation categories: name, short name, order, status and an ordered
 * list of links of the subclass's link type. Its form map adds a converter that turns the link
 * list into form entries. recalculateFields gives the links consecutive order numbers.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNavCategory<Link extends BaseNavLink<?>> extends
		CreateAndAlterInfo {
	private String fdShortName;
	private String fdName;
	private Integer fdOrder;
	private Integer fdStatus = 2;// 默认：2
	/**
	 * Static and built lazily, so one map serves every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdShortName() {
		return fdShortName;
	}

	public void setFdShortName(String fdShortName) {
		this.fdShortName = fdShortName;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdLinks",
					new ModelConvertor_ModelListToFormList("fdLinks"));
		}
		return toFormPropertyMap;
	}

	private List<Link> fdLinks = new ArrayList<Link>();

	public void setFdLinks(List<Link> fdLinks) {
		this.fdLinks = fdLinks;
	}

	public List<Link> getFdLinks() {
		return fdLinks;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
		// 重新排序
		int order = 0;
		for (Link link : getFdLinks()) {
			order++;
			link.setFdOrder(order);
		}
	}
}
