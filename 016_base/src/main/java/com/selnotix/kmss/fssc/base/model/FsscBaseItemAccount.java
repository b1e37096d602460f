/*
 * Maps an expense type within a company to three accounts (expense, accrual and amortization),
 * with an availability flag and audit fields. Each reference is flattened into an id and a name on
 * the form through a property map that is built once and shared by the class.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseItemAccountForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 费用类型与会计科目对照
 */
public class FsscBaseItemAccount extends BaseModel {

	private static final long serialVersionUID = 1L;

	private FsscBaseCompany fdCompany;

	private FsscBaseExpenseItem fdExpenseItem;

	// 费用科目
	private FsscBaseAccountsCom fdAccount;

	// 预提科目
	private FsscBaseAccountsCom fdAccruals;

	// 摊销科目
	private FsscBaseAccountsCom fdAmortize;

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

	public FsscBaseExpenseItem getFdExpenseItem() {
		return fdExpenseItem;
	}

	public void setFdExpenseItem(FsscBaseExpenseItem fdExpenseItem) {
		this.fdExpenseItem = fdExpenseItem;
	}

	/**
	 * The expense, accrual and amortization accounts share one type but are set separately;
	 * nothing here requires them to differ or to be present.
	 */
	public FsscBaseAccountsCom getFdAccount() {
		return fdAccount;
	}

	public void setFdAccount(FsscBaseAccountsCom fdAccount) {
		this.fdAccount = fdAccount;
	}

	public FsscBaseAccountsCom getFdAccruals() {
		return fdAccruals;
	}

	public void setFdAccruals(FsscBaseAccountsCom fdAccruals) {
		this.fdAccruals = fdAccruals;
	}

	public FsscBaseAccountsCom getFdAmortize() {
		return fdAmortize;
	}

	public void setFdAmortize(FsscBaseAccountsCom fdAmortize) {
		this.fdAmortize = fdAmortize;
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
	public Class<FsscBaseItemAccountForm> getFormClass() {
		return FsscBaseItemAccountForm.class;
	}

	/**
	 * Static and filled lazily, so after the first call every instance returns the same map
	 * object.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The null test keeps the build to the first call only, and every later call skips
		// straight to the return.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Superclass entries go in first, and then this class adds fourteen path-to-field
			// entries.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			// The expense type is exposed under fdExpenseItemId and fdExpenseItemName, matching
			// this class's field name.
			toFormPropertyMap.put("fdExpenseItem.fdId", "fdExpenseItemId");
			toFormPropertyMap.put("fdExpenseItem.fdName", "fdExpenseItemName");
			toFormPropertyMap.put("fdAccount.fdId", "fdAccountId");
			toFormPropertyMap.put("fdAccount.fdName", "fdAccountName");
			// The accrual and amortization accounts each get their own id and name pair. For
			// example, fdAccruals.fdId fills fdAccrualsId, so the form carries three separate
			// account ids.
			toFormPropertyMap.put("fdAccruals.fdId", "fdAccrualsId");
			toFormPropertyMap.put("fdAccruals.fdName", "fdAccrualsName");
			toFormPropertyMap.put("fdAmortize.fdId", "fdAmortizeId");
			toFormPropertyMap.put("fdAmortize.fdName", "fdAmortizeName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
