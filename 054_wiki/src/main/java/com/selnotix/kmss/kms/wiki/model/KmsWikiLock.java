/*
 * Records a lock on a wiki entry: the entry title, the ID of the user holding it, the lock time
 * and an operation type string. It is a plain data holder that converts to KmsWikiLockForm.
 */
package com.selnotix.kmss.kms.wiki.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiLockForm;

import java.util.Date;

/***
 * 百科文锁定管理
 */
public class KmsWikiLock extends BaseModel {
	//百科标题
	protected String docSubject;
	
	/**
	 * 锁定的用户
	 */
	protected String fdUserId;
	
	/**
	 * 锁定时间
	 */
	protected Date fdLockTime;
	
	public Date getFdLockTime() {
		return fdLockTime;
	}

	public void setFdLockTime(Date fdLockTime) {
		this.fdLockTime = fdLockTime;
	}

	@Override
	public Class getFormClass() {
		return KmsWikiLockForm.class;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	/**
	 * Takes a user ID string rather than an organization element, so no link to the user record is
	 * held here.
	 */
	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}
	
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	
	/**
	 * 操作类型
	 */
	protected String fdMethodType;

	public String getFdMethodType() {
		return fdMethodType;
	}

	public void setFdMethodType(String fdMethodType) {
		this.fdMethodType = fdMethodType;
	}

	
	
}
