/*
 * Persistent group of units with a name, an order, an availability flag that starts true, and
 * creator data. The unit list starts empty and is handed out as is, and getFormClass returns null,
 * so no form is paired with the group.
 */
package com.selnotix.kmss.sys.unit.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单位群组：一组常用的单位。
 */
public class SysUnitGroup extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 名称
	 */
	private String fdName;

	/**
	 * 排序号
	 */
	private Integer fdOrder;

	/**
	 * 是否有效
	 */
	private Boolean fdIsAvailable = Boolean.TRUE;

	/**
	 * 群组中的单位
	 */
	private List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();

	/**
	 * 创建者
	 */
	private SysOrgPerson docCreator;

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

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

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * Returns the stored list itself, so adding to it changes the group's units.
	 */
	public List<KmImissiveUnit> getKmImissiveUnits() {
		return kmImissiveUnits;
	}

	public void setKmImissiveUnits(List<KmImissiveUnit> kmImissiveUnits) {
		this.kmImissiveUnits = kmImissiveUnits;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
