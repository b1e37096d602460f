/*
 * Persistent model of one authorisation application: an agent id and the choice of access-token
 * source, exposed only through plain getters and setters.
 */
package com.selnotix.kmss.tic.rest.connector.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 数据接入授权应用配置: the agent id and how the access token is got (a custom URL with fdUseCustAt, else the class fdAccessTokenClazz).
 */
public class TicRestAuth extends BaseModel {

	private String fdAgentId;

	/**
	 * Boxed Boolean, so it may be null as well as true or false, and callers must handle the unset
	 * case.
	 */
	private Boolean fdUseCustAt;

	private String fdAccessTokenParam;

	private String fdAccessTokenClazz;

	public String getFdAgentId() {
		return fdAgentId;
	}

	public void setFdAgentId(String fdAgentId) {
		this.fdAgentId = fdAgentId;
	}

	public Boolean getFdUseCustAt() {
		return fdUseCustAt;
	}

	public void setFdUseCustAt(Boolean fdUseCustAt) {
		this.fdUseCustAt = fdUseCustAt;
	}

	public String getFdAccessTokenParam() {
		return fdAccessTokenParam;
	}

	public void setFdAccessTokenParam(String fdAccessTokenParam) {
		this.fdAccessTokenParam = fdAccessTokenParam;
	}

	public String getFdAccessTokenClazz() {
		return fdAccessTokenClazz;
	}

	public void setFdAccessTokenClazz(String fdAccessTokenClazz) {
		this.fdAccessTokenClazz = fdAccessTokenClazz;
	}

	/**
	 * Returns null: no form class is tied to this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
