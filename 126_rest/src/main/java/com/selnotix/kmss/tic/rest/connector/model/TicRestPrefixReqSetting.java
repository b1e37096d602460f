/*
 * Persistent model of one prefix request setting, holding a title, a flag and two text fields,
 * read and written only through plain getters and setters.
 */
package com.selnotix.kmss.tic.rest.connector.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 数据接入-前置请求设置: an HTTP request (fdPrefixReqSettingParam) or, with fdUseCustCt, a Java
 * class (fdPrefixReqSettingClazz) run before the interface call.
 */
public class TicRestPrefixReqSetting extends BaseModel {

	/**
	 * The tests use this title to find each setting in the loaded data.
	 */
	private String docSubject;

	/**
	 * Boxed Boolean; the tests expect true to load as a JAVA kind with its class name, and false
	 * as HTTP without one.
	 */
	private Boolean fdUseCustCt;

	private String fdPrefixReqSettingClazz;

	private String fdPrefixReqSettingParam;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public Boolean getFdUseCustCt() {
		return fdUseCustCt;
	}

	public void setFdUseCustCt(Boolean fdUseCustCt) {
		this.fdUseCustCt = fdUseCustCt;
	}

	public String getFdPrefixReqSettingClazz() {
		return fdPrefixReqSettingClazz;
	}

	public void setFdPrefixReqSettingClazz(String fdPrefixReqSettingClazz) {
		this.fdPrefixReqSettingClazz = fdPrefixReqSettingClazz;
	}

	public String getFdPrefixReqSettingParam() {
		return fdPrefixReqSettingParam;
	}

	public void setFdPrefixReqSettingParam(String fdPrefixReqSettingParam) {
		this.fdPrefixReqSettingParam = fdPrefixReqSettingParam;
	}

	/**
	 * Returns null: no form class is tied to this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
