/*
 * Holds the values of an FsscBaseItemBudget as strings for a web request, and tells the inherited
 * form code how they map onto that model. A record links a company, a budget scheme and an expense
 * item to many budget items and many organisation elements. reset clears every field before the
 * superclass resets. getModelClass names the model type. getToModelPropertyMap builds one static
 * mapping on first use: single ids get a one-record convertor, the two plural id fields get a list
 * convertor, and the timestamps are marked not to convert.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseItemBudget;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscBaseItemBudget
 */
public class FsscBaseItemBudgetForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdCompanyId;

	private String fdCompanyName;

	// 预算方案
	private String fdCategoryId;

	/**
	 * Display text for the scheme. Only fdCategoryId takes part in the mapping.
	 */
	private String fdCategoryName;

	// 费用类型
	private String fdItemsId;

	private String fdItemsName;

	// 预算科目
	private String fdBudgetItemsIds;

	/**
	 * Display text for the chosen budget items. Only fdBudgetItemsIds is converted.
	 */
	private String fdBudgetItemsNames;

	// 适用组织
	private String fdOrgsIds;

	/**
	 * Display text for the chosen organisations. Only fdOrgsIds is converted.
	 */
	private String fdOrgsNames;

	/**
	 * Kept as a raw string, with no parsing and no mapping entry in this class.
	 */
	private String fdIsAvailable;

	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	private String docAlterorId;

	private String docAlterorName;

	private String docAlterTime;

	public String getFdCompanyId() {
		return fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdCompanyName() {
		return fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdItemsId() {
		return fdItemsId;
	}

	public void setFdItemsId(String fdItemsId) {
		this.fdItemsId = fdItemsId;
	}

	public String getFdItemsName() {
		return fdItemsName;
	}

	public void setFdItemsName(String fdItemsName) {
		this.fdItemsName = fdItemsName;
	}

	public String getFdBudgetItemsIds() {
		return fdBudgetItemsIds;
	}

	public void setFdBudgetItemsIds(String fdBudgetItemsIds) {
		this.fdBudgetItemsIds = fdBudgetItemsIds;
	}

	public String getFdBudgetItemsNames() {
		return fdBudgetItemsNames;
	}

	public void setFdBudgetItemsNames(String fdBudgetItemsNames) {
		this.fdBudgetItemsNames = fdBudgetItemsNames;
	}

	public String getFdOrgsIds() {
		return fdOrgsIds;
	}

	public void setFdOrgsIds(String fdOrgsIds) {
		this.fdOrgsIds = fdOrgsIds;
	}

	public String getFdOrgsNames() {
		return fdOrgsNames;
	}

	public void setFdOrgsNames(String fdOrgsNames) {
		this.fdOrgsNames = fdOrgsNames;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every declared field is set to null, so a reused instance carries nothing over. A field
		// missing from this list would keep its earlier value.
		fdCompanyId = null;
		fdCompanyName = null;
		fdCategoryId = null;
		fdCategoryName = null;
		fdItemsId = null;
		fdItemsName = null;
		fdBudgetItemsIds = null;
		fdBudgetItemsNames = null;
		fdOrgsIds = null;
		fdOrgsNames = null;
		fdIsAvailable = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docAlterTime = null;
		// The superclass resets its own state last.
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscBaseItemBudget> getModelClass() {
		return FsscBaseItemBudget.class;
	}

	/**
	 * Static, so every instance of this form shares one map. It is null until the first call
	 * below.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Only the first call fills the map. Later calls return the same object unchanged.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The superclass entries go in first, followed by this form's own.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			toModelPropertyMap.put("fdCompanyId", new FormConvertor_IDToModel("fdCompany", FsscBaseCompany.class));
			// fdCategoryId goes to fdCategory as FsscBaseBudgetScheme. fdItemsId, despite its
			// plural name, goes to a single fdItems of type FsscBaseExpenseItem through the one-id
			// convertor.
			toModelPropertyMap.put("fdCategoryId", new FormConvertor_IDToModel("fdCategory", FsscBaseBudgetScheme.class));
			toModelPropertyMap.put("fdItemsId", new FormConvertor_IDToModel("fdItems", FsscBaseExpenseItem.class));
			// The two plural id fields use FormConvertor_IDsToModelList instead of the single-id
			// convertor. fdBudgetItemsIds fills fdBudgetItems with FsscBaseBudgetItemCom records,
			// and fdOrgsIds fills fdOrgs with SysOrgElement records. How the id string is split is
			// decided by that convertor, not here.
			toModelPropertyMap.put("fdBudgetItemsIds", new FormConvertor_IDsToModelList("fdBudgetItems", FsscBaseBudgetItemCom.class));
			toModelPropertyMap.put("fdOrgsIds", new FormConvertor_IDsToModelList("fdOrgs", SysOrgElement.class));
			// Both person ids go to SysOrgPerson, as docCreator and docAlteror.
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
