/*
 * Form bean carrying a certificate's id, name, DN and password for binding, paired with the
 * ElecCoreCertBind model through getModelClass.
 */
package com.selnotix.kmss.elec.core.certification.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.elec.core.certification.model.ElecCoreCertBind;

/**
 * 电子签章证书绑定 Form
 */
public class ElecCoreCertBindForm extends BaseCoreInnerForm{
	
	private String fdCertId;

	private String fdCertName;

	private String fdDn;

	/**
	 * Holds the password as the plain string that was set, with no encoding.
	 */
	private String fdCertPwd;
	
	public String getFdCertId() {
		return fdCertId;
	}

	public void setFdCertId(String fdCertId) {
		this.fdCertId = fdCertId;
	}

	/**
	 * Names ElecCoreCertBind as the model class this form is paired with.
	 */
	@Override
	public Class getModelClass() {
		return ElecCoreCertBind.class;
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

	public String getFdCertPwd() {
		return fdCertPwd;
	}

	public void setFdCertPwd(String fdCertPwd) {
		this.fdCertPwd = fdCertPwd;
	}
	
}
