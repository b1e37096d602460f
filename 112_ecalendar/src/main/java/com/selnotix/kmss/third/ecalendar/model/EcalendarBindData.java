package com.selnotix.kmss.third.ecalendar.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * A person's account on the outside calendar server (Exchange): its address and password, and
 * whether the person's calendar is synchronised with it.
 */
public class EcalendarBindData extends BaseModel {

	private SysOrgElement fdOwner;

	private String fdAccount;

	private String fdPassword;

	private Boolean fdEnableSynchro;

	public SysOrgElement getFdOwner() {
		return fdOwner;
	}

	public void setFdOwner(SysOrgElement fdOwner) {
		this.fdOwner = fdOwner;
	}

	public String getFdAccount() {
		return fdAccount;
	}

	public void setFdAccount(String fdAccount) {
		this.fdAccount = fdAccount;
	}

	public String getFdPassword() {
		return fdPassword;
	}

	public void setFdPassword(String fdPassword) {
		this.fdPassword = fdPassword;
	}

	/** The password as the server takes it. */
	public String getOriPassword() {
		return fdPassword;
	}

	public Boolean getFdEnableSynchro() {
		return fdEnableSynchro;
	}

	public void setFdEnableSynchro(Boolean fdEnableSynchro) {
		this.fdEnableSynchro = fdEnableSynchro;
	}

	public Class getFormClass() {
		return null;
	}
}
