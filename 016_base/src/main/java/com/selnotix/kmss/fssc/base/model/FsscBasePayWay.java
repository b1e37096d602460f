/*
 * A payment method for a company, with a name, a code, a linked account, a default paying bank,
 * flags for transfer, default and availability, and audit fields. It refers to other base models
 * directly and declares no form class or property map.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 付款方式
 */
public class FsscBasePayWay extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdCode;

	private FsscBaseCompany fdCompany;

	// 对应会计科目
	private FsscBaseAccountsCom fdAccount;

	// 默认付款银行
	private FsscBasePayBank fdDefaultPayBank;

	// 是否转账
	private Boolean fdIsTransfer;

	/**
	 * A Boolean object that may be null; this class does not compare it with other records.
	 */
	private Boolean fdIsDefault;

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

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

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public FsscBaseAccountsCom getFdAccount() {
		return fdAccount;
	}

	public void setFdAccount(FsscBaseAccountsCom fdAccount) {
		this.fdAccount = fdAccount;
	}

	/**
	 * Returns the pay bank object itself, so the bank's account details are reached through this
	 * reference rather than copied here.
	 */
	public FsscBasePayBank getFdDefaultPayBank() {
		return fdDefaultPayBank;
	}

	public void setFdDefaultPayBank(FsscBasePayBank fdDefaultPayBank) {
		this.fdDefaultPayBank = fdDefaultPayBank;
	}

	public Boolean getFdIsTransfer() {
		return fdIsTransfer;
	}

	public void setFdIsTransfer(Boolean fdIsTransfer) {
		this.fdIsTransfer = fdIsTransfer;
	}

	public Boolean getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(Boolean fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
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
	 * Returns null rather than a form type.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
