/*
 * Form bean that carries a wiki lock's expiry time, document subject and unlock method as strings,
 * paired with the KmsWikiLock model.
 */
package com.selnotix.kmss.kms.wiki.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiLock;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * FormBean 锁定
 * 
 */
public class KmsWikiLockForm extends ExtendForm {

	/*
	文档的过期时间
	*/
	private String fdLockTime = null;
	/*
	文档名称
	*/
	
	private String docSubject = null;
	
	/*
	解锁方式
	*/
	
	private String fdMethodType = null;

	

	
	
	/**
	 * 文档名称
	 */
	public String getDocSubject() {
	return docSubject;
	}
	/**
	 * 文档名称
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	
	
	/**
	 * 解锁方式
	 */
	public String getFdMethodType() {
	return fdMethodType;
	}
	/**
	 * 解锁方式
	 */
	public void setFdMethodType(String fdMethodType) {
		this.fdMethodType = fdMethodType;
	}
	
	
	/**
	 * 文档的过期时间
	 */
	public String getFdLockTime() {
	return fdLockTime;
	}
	
	/**
	 * 文档的过期时间
	 */
	public void setFdLockTime(String fdLockTime) {
		this.fdLockTime = fdLockTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// All three fields go back to null before the parent reset, so values from an earlier fill
		// do not carry over.
		this.fdLockTime = null;
		this.docSubject = null;
		this.fdMethodType = null;
	super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Names KmsWikiLock as the model class this form is paired with.
		return KmsWikiLock.class;
	}
	
	

	
}
