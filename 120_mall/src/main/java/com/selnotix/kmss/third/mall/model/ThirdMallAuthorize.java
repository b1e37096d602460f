/*
 * Persistent record of a mall authorization: a client ID, access and refresh tokens, business
 * keys, an enable flag kept as a string, and creation and alteration times. Every field is read
 * and written only through plain accessors, with no checks or defaults.
 */
package com.selnotix.kmss.third.mall.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 商城授权表
 */
public class ThirdMallAuthorize extends BaseModel {

	private static final long serialVersionUID = 5518087231698481260L;

	private String fdClientId;

	private String fdAccessToken;

	private String fdRefreshToken;

	private String fdBusKeys;

	private Date docAlterTime;

	private Date docCreateTime;

	private String fdEnable;

	public String getFdClientId() {
		return fdClientId;
	}

	public void setFdClientId(String fdClientId) {
		this.fdClientId = fdClientId;
	}

	public String getFdAccessToken() {
		return fdAccessToken;
	}

	public void setFdAccessToken(String fdAccessToken) {
		this.fdAccessToken = fdAccessToken;
	}

	public String getFdRefreshToken() {
		return fdRefreshToken;
	}

	public void setFdRefreshToken(String fdRefreshToken) {
		this.fdRefreshToken = fdRefreshToken;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdBusKeys() {
		return fdBusKeys;
	}

	public void setFdBusKeys(String fdBusKeys) {
		this.fdBusKeys = fdBusKeys;
	}

	/**
	 * Returns null, so no form class is linked to this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdEnable() {
		return fdEnable;
	}

	public void setFdEnable(String fdEnable) {
		this.fdEnable = fdEnable;
	}
}
