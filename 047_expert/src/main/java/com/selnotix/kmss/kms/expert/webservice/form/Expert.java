/*
 * Plain data holder for one expert in the web service reply: the expert's name, department name
 * and familiArarea, which the service fills with comma-joined area names.
 */
package com.selnotix.kmss.kms.expert.webservice.form;

public class Expert {
	private String expertName;
	private String deptName;
	private String familiArarea;

	public String getExpertName() {
		return expertName;
	}

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getFamiliArarea() {
		return familiArarea;
	}

	public void setFamiliArarea(String familiArarea) {
		this.familiArarea = familiArarea;
	}
    
}
