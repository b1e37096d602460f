/*
 * Persistent tree node classifying units, with a name, an order, an availability flag defaulting
 * to true, a hierarchy id, and creator data. The parent is kept in hbmParent, which setHbmParent
 * fills without checks. setFdParent is the checked path: it runs ModelUtil.checkTreeCycle before
 * storing a changed parent.
 */
package com.selnotix.kmss.sys.unit.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

import java.util.Date;

/**
 * 单位分类：单位所属的树形分类。
 */
public class KmImissiveUnitCategory extends BaseModel implements IBaseTreeModel {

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
	 * 层级ID
	 */
	private String fdHierarchyId;

	/**
	 * 创建者
	 */
	private SysOrgPerson docCreator;

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

	/**
	 * 上级分类（持久化属性，不做循环校验）
	 */
	private IBaseTreeModel hbmParent;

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

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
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

	public IBaseTreeModel getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(IBaseTreeModel hbmParent) {
		this.hbmParent = hbmParent;
	}

	/**
	 * Reads the stored parent without further work.
	 */
	@Override
	public IBaseTreeModel getFdParent() {
		return getHbmParent();
	}

	/**
	 * Sets the parent after checking that no cycle results.
	 */
	public void setFdParent(IBaseTreeModel fdParent) {
		// Setting the same parent again skips both the cycle check and the write.
		if (!ObjectUtil.equals(getHbmParent(), fdParent)) {
			// The check runs before the write, so the parent is only replaced once the check
			// returns.
			ModelUtil.checkTreeCycle(this, fdParent, "fdParent");
			setHbmParent(fdParent);
		}
	}

	/**
	 * No form class is given, so getFormClass pairs no form with this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
