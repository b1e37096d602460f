/*
 * Holds the values of an FsscBaseExpenseItem as strings for a web request, and tells the inherited
 * form code how they map onto that model. reset clears every field and then lets the superclass
 * reset. getModelClass names the model type. getToModelPropertyMap builds one static mapping on
 * its first call and returns it on every call. That mapping gives the parent, company, creator and
 * alteror id fields a convertor each, and marks the two timestamps as not to be converted. The
 * other fields get no entry of their own here.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscBaseExpenseItem
 */
public class FsscBaseExpenseItemForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of another FsscBaseExpenseItem. The mapping sends it to fdParent, typed as this same
	 * model, so one expense item can refer to another item of its own kind.
	 */
	private String fdParentId;

	private String fdParentName;

	private String fdName;

	private String fdCode;

	private String fdOrder;

	private String fdIsAvailable;

	private String fdTripType;

	private String fdCompanyId;

	private String fdCompanyName;

	/**
	 * This field and the two after it stay raw strings. getToModelPropertyMap adds no entry for
	 * them, and this class never parses them.
	 */
	private String fdHierarchyId;

	private String fdBudgetItems;

	private String fdAccounts;

	/**
	 * Kept as text in the form. getToModelPropertyMap lists this field and docAlterTime as
	 * properties not to convert.
	 */
	private String docCreateTime;

	private String docAlterTime;

	private String docCreatorId;

	private String docCreatorName;

	private String docAlterorId;

	private String docAlterorName;

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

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

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdTripType() {
		return fdTripType;
	}

	public void setFdTripType(String fdTripType) {
		this.fdTripType = fdTripType;
	}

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

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	public String getFdBudgetItems() {
		return fdBudgetItems;
	}

	public void setFdBudgetItems(String fdBudgetItems) {
		this.fdBudgetItems = fdBudgetItems;
	}

	public String getFdAccounts() {
		return fdAccounts;
	}

	public void setFdAccounts(String fdAccounts) {
		this.fdAccounts = fdAccounts;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every declared field is listed, so a reused instance starts empty. A field added to the
		// class but not nulled here would keep its earlier value across a reset.
		fdParentId = null;
		fdParentName = null;
		fdName = null;
		fdCode = null;
		fdOrder = null;
		fdIsAvailable = null;
		fdTripType = null;
		fdCompanyId = null;
		fdCompanyName = null;
		fdHierarchyId = null;
		fdBudgetItems = null;
		fdAccounts = null;
		docCreateTime = null;
		docAlterTime = null;
		docCreatorId = null;
		docCreatorName = null;
		docAlterorId = null;
		docAlterorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscBaseExpenseItem> getModelClass() {
		return FsscBaseExpenseItem.class;
	}

	/**
	 * Static, so every instance of this form shares one map. It stays null until
	 * getToModelPropertyMap first runs.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled only while it is still null. Every later call returns that same
		// object, so its contents are settled by the first call.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The superclass entries go in first, and this class then adds its own.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Both time fields are registered as no-convert instead of being given a convertor.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// Each put keys a form field to a FormConvertor_IDToModel built from a model property
			// name and an entity class. fdParentId goes to fdParent as FsscBaseExpenseItem,
			// fdCompanyId goes to fdCompany as FsscBaseCompany, and the creator and alteror ids go
			// to docCreator and docAlteror as SysOrgPerson.
			toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel("fdParent", FsscBaseExpenseItem.class));
			toModelPropertyMap.put("fdCompanyId", new FormConvertor_IDToModel("fdCompany", FsscBaseCompany.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
