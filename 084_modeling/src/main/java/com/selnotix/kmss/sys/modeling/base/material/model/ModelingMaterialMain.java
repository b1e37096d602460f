package com.selnotix.kmss.sys.modeling.base.material.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * An uploaded material (such as an image) of the modeling material library, with who added and last changed it.
 */
public class ModelingMaterialMain extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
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

	/**
	 * Materials are uploaded, never edited through a form.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
