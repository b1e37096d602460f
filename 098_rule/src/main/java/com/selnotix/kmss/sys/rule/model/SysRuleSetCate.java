/*
 * Model of a rule-set category arranged as a tree. Each category points to its parent, keeps a
 * list of children and a hierarchy id, and holds the organization elements allowed to use it and
 * to maintain it. getToFormPropertyMap flattens these for SysRuleSetCateForm: the parent and the
 * creator become id and name strings, and the creation time is formatted as a date and time. The
 * reader and editor lists become paired id and name strings.
 */
package com.selnotix.kmss.sys.rule.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.rule.forms.SysRuleSetCateForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 规则集分类：树形分类，带可使用者与可维护者。
 */
public class SysRuleSetCate extends BaseModel implements IBaseTreeModel {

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
	 * 层级ID
	 */
	private String fdHierarchyId;

	/**
	 * 上级分类
	 */
	private SysRuleSetCate fdParent;

	/**
	 * 下级分类
	 */
	private List<SysRuleSetCate> fdChildren = new ArrayList<SysRuleSetCate>();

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

	/**
	 * 可维护者
	 */
	private List<SysOrgElement> authEditors = new ArrayList<SysOrgElement>();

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

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	/**
	 * Stored as given; nothing in this class derives it from fdParent.
	 */
	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	public SysRuleSetCate getFdParent() {
		return fdParent;
	}

	/**
	 * Only sets this reference; the parent's fdChildren list is not updated here.
	 */
	public void setFdParent(SysRuleSetCate fdParent) {
		this.fdParent = fdParent;
	}

	/**
	 * Returns the list itself, so a caller that adds to it changes this category's children
	 * directly.
	 */
	public List<SysRuleSetCate> getFdChildren() {
		return fdChildren;
	}

	public void setFdChildren(List<SysRuleSetCate> fdChildren) {
		this.fdChildren = fdChildren;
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

	public List<SysOrgElement> getAuthReaders() {
		return authReaders;
	}

	public void setAuthReaders(List<SysOrgElement> authReaders) {
		this.authReaders = authReaders;
	}

	/**
	 * Returns the list itself, so callers change the maintainers in place.
	 */
	public List<SysOrgElement> getAuthEditors() {
		return authEditors;
	}

	public void setAuthEditors(List<SysOrgElement> authEditors) {
		this.authEditors = authEditors;
	}

	@Override
	public Class getFormClass() {
		return SysRuleSetCateForm.class;
	}

	/**
	 * Filled on the first call of getToFormPropertyMap and reused by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdParent.fdId", "fdParentId");
			toFormPropertyMap.put("fdParent.fdName", "fdParentName");
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			// Only the creation time gets the datetime convertor; fdAlterTime and fdAlteror have
			// no entry added here.
			toFormPropertyMap.put("fdCreateTime", new ModelConvertor_Common("fdCreateTime").setDateTimeType("datetime"));
			// The list is written into two form fields at once. Each element's fdId goes into
			// authReaderIds and its fdName into authReaderNames, following the colon-paired names
			// in both arguments.
			toFormPropertyMap.put("authReaders", new ModelConvertor_ModelListToString("authReaderIds:authReaderNames", "fdId:fdName"));
			toFormPropertyMap.put("authEditors", new ModelConvertor_ModelListToString("authEditorIds:authEditorNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
