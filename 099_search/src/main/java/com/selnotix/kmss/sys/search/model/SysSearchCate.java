/*
 * A category of saved searches for one module, with a parent and readers. The persisted parent
 * lives in hbmParent. getFdParent reads it, and setFdParent assigns it only after a tree-cycle
 * check when the parent changes. getToFormPropertyMap builds, once, a static map. It flattens the
 * parent into fdParentId and fdParentName and the readers into authReaderIds and authReaderNames,
 * the names SysSearchCateForm uses.
 */
package com.selnotix.kmss.sys.search.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.search.forms.SysSearchCateForm;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索分类：按模块（fdModelName）的树形分类，带可使用者。
 */
public class SysSearchCate extends BaseModel implements IBaseTreeModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 名称
	 */
	private String fdName;

	/**
	 * 排序号
	 */
	private Long fdOrder;

	/**
	 * 所属模块的模型名
	 */
	private String fdModelName;

	/**
	 * 层级ID
	 */
	private String fdHierarchyId;

	/**
	 * 上级分类（持久化属性，不做循环校验）
	 */
	private IBaseTreeModel hbmParent;

	/**
	 * 创建者
	 */
	private SysOrgPerson fdCreator;

	/**
	 * 创建时间
	 */
	private Date fdCreateTime;

	/**
	 * 修改者
	 */
	private SysOrgPerson fdAlteror;

	/**
	 * 修改时间
	 */
	private Date fdAlterTime;

	/**
	 * 可使用者
	 */
	private List<SysOrgElement> authReaders = new ArrayList<SysOrgElement>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	/**
	 * These accessors reach the parent without the cycle check in setFdParent.
	 */
	public IBaseTreeModel getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(IBaseTreeModel hbmParent) {
		this.hbmParent = hbmParent;
	}

	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public SysOrgPerson getFdAlteror() {
		return fdAlteror;
	}

	public void setFdAlteror(SysOrgPerson fdAlteror) {
		this.fdAlteror = fdAlteror;
	}

	public Date getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	/**
	 * Starts as an empty list, so a new category returns an empty list until the setter replaces
	 * it.
	 */
	public List<SysOrgElement> getAuthReaders() {
		return authReaders;
	}

	public void setAuthReaders(List<SysOrgElement> authReaders) {
		this.authReaders = authReaders;
	}

	@Override
	public IBaseTreeModel getFdParent() {
		return getHbmParent();
	}

	/**
	 * Sets the parent after checking that no cycle results.
	 */
	public void setFdParent(IBaseTreeModel fdParent) {
		// Setting the same parent again skips both the check and the assignment.
		if (!ObjectUtil.equals(getHbmParent(), fdParent)) {
			// The check runs before the assignment, so if it throws, hbmParent keeps its old
			// value.
			ModelUtil.checkTreeCycle(this, fdParent, "fdParent");
			setHbmParent(fdParent);
		}
	}

	@Override
	public Class getFormClass() {
		return SysSearchCateForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call and shared by every instance from then on.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("hbmParent.fdId", "fdParentId");
			toFormPropertyMap.put("hbmParent.fdName", "fdParentName");
			// The readers' fdId and fdName values fill authReaderIds and authReaderNames, paired
			// by the order of the two ':'-separated lists.
			toFormPropertyMap.put("authReaders", new ModelConvertor_ModelListToString("authReaderIds:authReaderNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
