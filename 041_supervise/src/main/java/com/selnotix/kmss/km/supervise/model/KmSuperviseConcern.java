/*
 * Records that one person follows one supervision, through a link to a SysOrgPerson and a link to
 * a KmSuperviseMain, converted through KmSuperviseConcernForm. The same person and supervision may
 * appear in several rows; the flow test adds two such concerns and lists both.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseConcernForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * 督办关注：一个人员关注的一个督办事项
 */
public class KmSuperviseConcern extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<KmSuperviseConcernForm> getFormClass() {
		return KmSuperviseConcernForm.class;
	}

	/**
	 * 关注人
	 */
	private SysOrgPerson fdPerson;

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	/**
	 * 督办事项
	 */
	private KmSuperviseMain fdSupervise;

	public KmSuperviseMain getFdSupervise() {
		return fdSupervise;
	}

	public void setFdSupervise(KmSuperviseMain fdSupervise) {
		this.fdSupervise = fdSupervise;
	}
}
