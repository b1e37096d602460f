/*
 * Links a company and an expense type to an input tax account and a tax rate, with flags for
 * whether input tax applies and whether the row is available, plus audit fields.
 * getToFormPropertyMap builds, once for the whole class, the table that says which property of
 * each referenced object feeds which flat form field.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseInputTaxForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 进项税
 */
public class FsscBaseInputTax extends BaseModel {

	private static final long serialVersionUID = 1L;

	private FsscBaseCompany fdCompany;

	// 费用类型
	private FsscBaseExpenseItem fdItem;

	// 进项税科目
	private FsscBaseAccountsCom fdAccount;

	/**
	 * A Double object with no range or unit enforced here, so whatever the caller stores is kept
	 * as is, null included.
	 */
	private Double fdTaxRate;

	/**
	 * Independent of fdIsAvailable; both are Boolean objects and either may be null.
	 */
	private Boolean fdIsInputTax;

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

	public FsscBaseExpenseItem getFdItem() {
		return fdItem;
	}

	public void setFdItem(FsscBaseExpenseItem fdItem) {
		this.fdItem = fdItem;
	}

	public FsscBaseAccountsCom getFdAccount() {
		return fdAccount;
	}

	public void setFdAccount(FsscBaseAccountsCom fdAccount) {
		this.fdAccount = fdAccount;
	}

	public Double getFdTaxRate() {
		return fdTaxRate;
	}

	public void setFdTaxRate(Double fdTaxRate) {
		this.fdTaxRate = fdTaxRate;
	}

	public Boolean getFdIsInputTax() {
		return fdIsInputTax;
	}

	public void setFdIsInputTax(Boolean fdIsInputTax) {
		this.fdIsInputTax = fdIsInputTax;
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
	public Class<FsscBaseInputTaxForm> getFormClass() {
		return FsscBaseInputTaxForm.class;
	}

	/**
	 * Static, so one map is shared by every instance of this class and is created by the first
	 * call to getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is filled only while this field is still null; later calls return that same
		// object, so any change made to the returned map is seen by every later caller.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The superclass entries are copied in first, and the entries for this model's
			// references are added after them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each key is a dotted path into the model and each value is the form property it
			// fills: the company's fdId goes to fdCompanyId and its fdName to fdCompanyName. The
			// same id and name pair repeats below for the item, the account, the creator and the
			// alteror.
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("fdItem.fdId", "fdItemId");
			toFormPropertyMap.put("fdItem.fdName", "fdItemName");
			toFormPropertyMap.put("fdAccount.fdId", "fdAccountId");
			toFormPropertyMap.put("fdAccount.fdName", "fdAccountName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
