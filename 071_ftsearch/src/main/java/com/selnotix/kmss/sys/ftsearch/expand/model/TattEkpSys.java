/*
 * A plain persisted record pairing an fdEkpId/fdEkpName side with a named external system's
 * fdUserId/fdUserName, plus fdTypeUser, all held as strings with no checks in the setters. It
 * names its form class for conversion and, unlike the user participle model, inherits the base
 * model's property map unchanged.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.TattEkpSysForm;

/**
 * 多系统用户对照：本系统用户与外部系统用户的对应关系
 */
public class TattEkpSys extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdEkpId;

	protected String fdEkpName;

	protected String fdSysName;

	protected String fdUserId;

	protected String fdUserName;

	protected String fdTypeUser;

	public String getFdEkpId() {
		return fdEkpId;
	}

	public void setFdEkpId(String fdEkpId) {
		this.fdEkpId = fdEkpId;
	}

	public String getFdEkpName() {
		return fdEkpName;
	}

	public void setFdEkpName(String fdEkpName) {
		this.fdEkpName = fdEkpName;
	}

	public String getFdSysName() {
		return fdSysName;
	}

	public void setFdSysName(String fdSysName) {
		this.fdSysName = fdSysName;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public String getFdTypeUser() {
		return fdTypeUser;
	}

	public void setFdTypeUser(String fdTypeUser) {
		this.fdTypeUser = fdTypeUser;
	}

	@Override
	public Class getFormClass() {
		// The base model's form conversion reads this to know which form class to build from this
		// record.
		return TattEkpSysForm.class;
	}
}
