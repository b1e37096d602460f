/*
 * Persistent certificate binding that holds the bound certificate's id and name, fdDn and
 * fdCertPwd. The owning document's id and class name live in the inherited fdModelId and
 * fdModelName, which the binding services set and query.
 */
package com.selnotix.kmss.elec.core.certification.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.elec.core.certification.forms.ElecCoreCertBindForm;

public class ElecCoreCertBind extends BaseCoreInnerModel {

	private String fdCertId;

	private String fdCertName;

	private String fdDn;

	private String fdCertPwd;

	public String getFdCertId() {
		return fdCertId;
	}

	public void setFdCertId(String fdCertId) {
		this.fdCertId = fdCertId;
	}

	public String getFdCertName() {
		return fdCertName;
	}

	public void setFdCertName(String fdCertName) {
		this.fdCertName = fdCertName;
	}

	public String getFdDn() {
		return fdDn;
	}

	public void setFdDn(String fdDn) {
		this.fdDn = fdDn;
	}

	@Override
	public Class getFormClass() {
		// Pairs this model with its form class for form and model conversion.
		return ElecCoreCertBindForm.class;
	}

	public String getFdCertPwd() {
		return fdCertPwd;
	}

	public void setFdCertPwd(String fdCertPwd) {
		this.fdCertPwd = fdCertPwd;
	}

}
