/*
 * Persistent bean for a person's bank account, made of plain getters and setters. getFormClass
 * returns null, so no form class is bound to it.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 个人收款账户
 */
public class FsscBaseAccount extends BaseModel {

	private static final long serialVersionUID = 1L;

	// 账户名
	private String fdName;

	// 开户行
	private String fdBankName;

	// 银行账号
	private String fdBankAccount;

	// 所属人
	private SysOrgPerson fdPerson;

	// 是否默认
	private Boolean fdIsDefault;

	/**
	 * If the dictionary types a Boolean field as Boolean, imported text becomes true only for
	 * "true", "1" or "是", as toValue shows.
	 */
	private Boolean fdIsAvailable;

	/**
	 * The doc creator and alteration fields never get import columns, because
	 * FsscBaseImportContext skips every property name starting with doc.
	 */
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

	public String getFdBankName() {
		return fdBankName;
	}

	public void setFdBankName(String fdBankName) {
		this.fdBankName = fdBankName;
	}

	public String getFdBankAccount() {
		return fdBankAccount;
	}

	public void setFdBankAccount(String fdBankAccount) {
		this.fdBankAccount = fdBankAccount;
	}

	/**
	 * On export a person reference is written as its fdCode, else its fdName, else its fdId,
	 * following toText.
	 */
	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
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

	@Override
	public Class getFormClass() {
		return null;
	}
}
