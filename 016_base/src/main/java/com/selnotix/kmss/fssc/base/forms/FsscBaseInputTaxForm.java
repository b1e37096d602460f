/*
 * Holds the values of an FsscBaseInputTax as strings for a web request, and tells the inherited
 * form code how they map onto that model. reset clears every field before the superclass resets.
 * getModelClass names the model type. getToModelPropertyMap builds one static mapping on its first
 * call and returns it on every call. In that mapping, the company, item, account, creator and
 * alteror ids each get a convertor for their related record, and the two timestamps are marked not
 * to convert. The tax rate, the flags and the name fields get no entry here.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseInputTax;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscBaseInputTax
 */
public class FsscBaseInputTaxForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdCompanyId;

	private String fdCompanyName;

	// 费用类型
	private String fdItemId;

	/**
	 * Display text only. The link through the mapping is carried by fdItemId, not by this name.
	 */
	private String fdItemName;

	// 进项税科目
	private String fdAccountId;

	private String fdAccountName;

	/**
	 * Kept as raw text. This class neither parses nor checks it, and it adds no mapping entry for
	 * it.
	 */
	private String fdTaxRate;

	private String fdIsInputTax;

	private String fdIsAvailable;

	private String docCreatorId;

	private String docCreatorName;

	/**
	 * Stored as text. getToModelPropertyMap lists this field and docAlterTime as no-convert
	 * properties.
	 */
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

	public String getFdItemId() {
		return fdItemId;
	}

	public void setFdItemId(String fdItemId) {
		this.fdItemId = fdItemId;
	}

	public String getFdItemName() {
		return fdItemName;
	}

	public void setFdItemName(String fdItemName) {
		this.fdItemName = fdItemName;
	}

	public String getFdAccountId() {
		return fdAccountId;
	}

	public void setFdAccountId(String fdAccountId) {
		this.fdAccountId = fdAccountId;
	}

	public String getFdAccountName() {
		return fdAccountName;
	}

	public void setFdAccountName(String fdAccountName) {
		this.fdAccountName = fdAccountName;
	}

	public String getFdTaxRate() {
		return fdTaxRate;
	}

	public void setFdTaxRate(String fdTaxRate) {
		this.fdTaxRate = fdTaxRate;
	}

	public String getFdIsInputTax() {
		return fdIsInputTax;
	}

	public void setFdIsInputTax(String fdIsInputTax) {
		this.fdIsInputTax = fdIsInputTax;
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
		// Clears every declared field so a reused instance carries nothing over. A field added
		// later but not nulled here would keep its old value.
		fdCompanyId = null;
		fdCompanyName = null;
		fdItemId = null;
		fdItemName = null;
		fdAccountId = null;
		fdAccountName = null;
		fdTaxRate = null;
		fdIsInputTax = null;
		fdIsAvailable = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docAlterTime = null;
		// The superclass resets only after this class has cleared its own fields.
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscBaseInputTax> getModelClass() {
		return FsscBaseInputTax.class;
	}

	/**
	 * One map shared by every instance of this form. It is null until the first call to
	 * getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Only the first call fills the map. Every later call gets that same object back.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the superclass entries, then adds the ones this form needs.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// Each convertor is given a model property name and an entity class. fdCompanyId goes
			// to fdCompany as FsscBaseCompany, fdItemId goes to fdItem as FsscBaseExpenseItem,
			// fdAccountId goes to fdAccount as FsscBaseAccountsCom, and the two person ids go to
			// SysOrgPerson.
			toModelPropertyMap.put("fdCompanyId", new FormConvertor_IDToModel("fdCompany", FsscBaseCompany.class));
			toModelPropertyMap.put("fdItemId", new FormConvertor_IDToModel("fdItem", FsscBaseExpenseItem.class));
			toModelPropertyMap.put("fdAccountId", new FormConvertor_IDToModel("fdAccount", FsscBaseAccountsCom.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
