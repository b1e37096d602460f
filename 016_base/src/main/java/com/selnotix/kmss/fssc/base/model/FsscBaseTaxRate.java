/*
 * Holds one tax rate for a company. It carries the rate value, the account it posts to, an
 * availability flag and creator and alteror audit fields. getFormClass returns null, and no
 * property map is defined, so this model has no form of its own.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 税率
 */
public class FsscBaseTaxRate extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The rate is a boxed Double and may be null. Nothing here fixes its scale or range; for
	 * example, a stored 6 and a stored 0.06 are both accepted.
	 */
	private Double fdRate;

	private FsscBaseCompany fdCompany;

	// 税金科目
	private FsscBaseAccountsCom fdAccount;

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public Double getFdRate() {
		return fdRate;
	}

	public void setFdRate(Double fdRate) {
		this.fdRate = fdRate;
	}

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	/**
	 * Returns the linked FsscBaseAccountsCom record as held, with no lookup or fallback when it is
	 * null.
	 */
	public FsscBaseAccountsCom getFdAccount() {
		return fdAccount;
	}

	public void setFdAccount(FsscBaseAccountsCom fdAccount) {
		this.fdAccount = fdAccount;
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

	/**
	 * Returns null, so this model names no form type.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
