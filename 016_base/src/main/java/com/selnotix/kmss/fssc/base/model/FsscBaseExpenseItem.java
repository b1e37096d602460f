/*
 * Holds one expense item as a tree node with a name, a code, an order, an availability flag, a
 * trip type, a company, a parent, a hierarchy id, two linked lists and audit fields. The parent is
 * read and written through getHbmParent and setHbmParent, even inside getFdParent and setFdParent.
 * It names FsscBaseExpenseItemForm as its form class. Once per class, it builds a property map
 * that turns the two linked lists into id and name strings.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseExpenseItemForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 费用类型：按公司设置的树形费用类型，关联预算科目和会计科目
 */
public class FsscBaseExpenseItem extends BaseModel implements IBaseTreeModel {

	private static final long serialVersionUID = -1837063342276981522L;

	private String fdName;

	private String fdCode;

	private Integer fdOrder;

	private Boolean fdIsAvailable;

	// 差旅类型：1机票，2酒店
	private String fdTripType;

	private FsscBaseCompany fdCompany;

	/**
	 * The field is typed as the interface rather than as FsscBaseExpenseItem, so at compile time
	 * the parent is not limited to expense items.
	 */
	private IBaseTreeModel hbmParent;

	private String fdHierarchyId;

	// 关联的预算科目
	private List fdBudgetItems = new ArrayList();

	// 关联的会计科目
	private List fdAccounts = new ArrayList();

	private Date docCreateTime;

	private Date docAlterTime;

	private SysOrgPerson docCreator;

	private SysOrgPerson docAlteror;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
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

	public String getFdTripType() {
		return fdTripType;
	}

	public void setFdTripType(String fdTripType) {
		this.fdTripType = fdTripType;
	}

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public IBaseTreeModel getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(IBaseTreeModel hbmParent) {
		this.hbmParent = hbmParent;
	}

	@Override
	public IBaseTreeModel getFdParent() {
		return getHbmParent();
	}

	/**
	 * 设置上级费用类型，不允许形成循环
	 */
	public void setFdParent(IBaseTreeModel parent) {
		// Goes through the accessors rather than the field, so a subclass that overrides
		// getHbmParent or setHbmParent is honored. An equal parent makes the call do nothing. A
		// different parent is passed to ModelUtil.checkTreeCycle before it is stored, and if that
		// call throws, the old parent stays.
		if (!ObjectUtil.equals(getHbmParent(), parent)) {
			ModelUtil.checkTreeCycle(this, parent, "fdParent");
			setHbmParent(parent);
		}
	}

	@Override
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	@Override
	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	/**
	 * This is a raw List that starts empty. The getter returns the stored list itself, so adding
	 * or removing elements changes this item's links.
	 */
	public List getFdBudgetItems() {
		return fdBudgetItems;
	}

	public void setFdBudgetItems(List fdBudgetItems) {
		this.fdBudgetItems = fdBudgetItems;
	}

	public List getFdAccounts() {
		return fdAccounts;
	}

	public void setFdAccounts(List fdAccounts) {
		this.fdAccounts = fdAccounts;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	@Override
	public Class getFormClass() {
		return FsscBaseExpenseItemForm.class;
	}

	/**
	 * This field is static and built on first use, so all instances share one map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("hbmParent.fdId", "fdParentId");
			toFormPropertyMap.put("hbmParent.fdName", "fdParentName");
			// Only the creator's and editor's names are mapped here, not their ids.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			// The convertor gets two colon-separated lists in matching order: each element's fdId
			// goes with fdBudgetItemIds and its fdName with fdBudgetItemNames. The accounts entry
			// below follows the same pattern, using fdAccountIds and fdAccountNames.
			toFormPropertyMap.put("fdBudgetItems",
					new ModelConvertor_ModelListToString("fdBudgetItemIds:fdBudgetItemNames", "fdId:fdName"));
			toFormPropertyMap.put("fdAccounts",
					new ModelConvertor_ModelListToString("fdAccountIds:fdAccountNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
