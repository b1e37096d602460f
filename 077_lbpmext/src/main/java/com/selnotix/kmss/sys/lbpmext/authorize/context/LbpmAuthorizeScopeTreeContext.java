/*
 * Plain holder for a parent id, a model name and a template model name, each reachable through a
 * getter and setter; the fields start null and no method checks or transforms them.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.context;

public class LbpmAuthorizeScopeTreeContext {
	private String fdParentId;
	private String fdModelName;
	private String fdTemplateModelName;

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdTemplateModelName() {
		return fdTemplateModelName;
	}

	public void setFdTemplateModelName(String fdTemplateModelName) {
		this.fdTemplateModelName = fdTemplateModelName;
	}
}
