/*
 * Persistent record of a WPS plugin token, with its user name, expiry time and creation time,
 * built on BaseModel. It has no form class.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.Date;

/**
 * A token that lets the WPS plugin act for a user until it expires (third_wps_office_token).
 */
public class ThirdWpsOfficeToken extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdToken;

	private String fdUserName;

	/**
	 * The point after which the token is no longer valid.
	 */
	private Date fdExpireTime;

	private Date docCreateTime;

	/**
	 * Returns null because no form class is paired with this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdToken() {
		return fdToken;
	}

	public void setFdToken(String fdToken) {
		this.fdToken = fdToken;
	}

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public Date getFdExpireTime() {
		return fdExpireTime;
	}

	public void setFdExpireTime(Date fdExpireTime) {
		this.fdExpireTime = fdExpireTime;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
