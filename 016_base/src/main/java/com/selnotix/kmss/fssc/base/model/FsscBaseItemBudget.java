/*
 * Ties an expense type and a budget scheme within a company to a list of budget items and a list
 * of organizations it applies to, with an availability flag and audit fields. Single references
 * are flattened into id and name pairs. The two lists go through a list converter that turns each
 * one into an ids field and a names field, and the whole map is built once per class.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseItemBudgetForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 费用类型与预算科目对照
 */
public class FsscBaseItemBudget extends BaseModel {

	private static final long serialVersionUID = 1L;

	private FsscBaseCompany fdCompany;

	// 预算方案
	private FsscBaseBudgetScheme fdCategory;

	// 费用类型
	private FsscBaseExpenseItem fdItems;

	// 预算科目
	private List<FsscBaseBudgetItemCom> fdBudgetItems = new ArrayList<FsscBaseBudgetItemCom>();

	// 适用组织
	private List<SysOrgElement> fdOrgs = new ArrayList<SysOrgElement>();

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public FsscBaseBudgetScheme getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(FsscBaseBudgetScheme fdCategory) {
		this.fdCategory = fdCategory;
	}

	public FsscBaseExpenseItem getFdItems() {
		return fdItems;
	}

	public void setFdItems(FsscBaseExpenseItem fdItems) {
		this.fdItems = fdItems;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * model's contents. The field starts as an empty list, so this returns non-null until a setter
	 * is given null.
	 */
	public List<FsscBaseBudgetItemCom> getFdBudgetItems() {
		return fdBudgetItems;
	}

	/**
	 * Stores the caller's list reference directly, so later changes the caller makes to that list
	 * show up here. The organization list's getter and setter behave the same way.
	 */
	public void setFdBudgetItems(List<FsscBaseBudgetItemCom> fdBudgetItems) {
		this.fdBudgetItems = fdBudgetItems;
	}

	public List<SysOrgElement> getFdOrgs() {
		return fdOrgs;
	}

	public void setFdOrgs(List<SysOrgElement> fdOrgs) {
		this.fdOrgs = fdOrgs;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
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

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class<FsscBaseItemBudgetForm> getFormClass() {
		return FsscBaseItemBudgetForm.class;
	}

	/**
	 * Static and lazily filled, so one map serves all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");
			toFormPropertyMap.put("fdItems.fdId", "fdItemsId");
			toFormPropertyMap.put("fdItems.fdName", "fdItemsName");
			// The budget item list becomes two form fields. The first name in
			// "fdBudgetItemsIds:fdBudgetItemsNames" pairs with fdId and the second with fdName, so
			// element ids land in fdBudgetItemsIds and element names in fdBudgetItemsNames.
			toFormPropertyMap.put("fdBudgetItems", new ModelConvertor_ModelListToString("fdBudgetItemsIds:fdBudgetItemsNames", "fdId:fdName"));
			// The organizations get the same conversion, feeding fdOrgsIds and fdOrgsNames.
			toFormPropertyMap.put("fdOrgs", new ModelConvertor_ModelListToString("fdOrgsIds:fdOrgsNames", "fdId:fdName"));
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
