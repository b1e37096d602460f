/*
 * Ties an organization element, acting as a handler, to one node of a process definition,
 * identified by the definition and a fact id. It adds an attribute string and an integer index.
 * Fields only, with plain getters and setters.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class LbpmNodeDefinitionHandler extends BaseModel {

	private static final long serialVersionUID = -6310618746674953448L;

	protected String fdAttribute;

	protected String fdFactId;

	protected LbpmProcessDefinition fdProcess;

	protected SysOrgElement fdHandler;

	/**
	 * Starts at 0, so an unset index reads zero rather than null; the setter still accepts null.
	 */
	protected Integer fdIndex = 0;

	public String getFdAttribute() {
		return fdAttribute;
	}

	public void setFdAttribute(String fdAttribute) {
		this.fdAttribute = fdAttribute;
	}

	public String getFdFactId() {
		return fdFactId;
	}

	public void setFdFactId(String fdFactId) {
		this.fdFactId = fdFactId;
	}

	public LbpmProcessDefinition getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcessDefinition fdProcess) {
		this.fdProcess = fdProcess;
	}

	public SysOrgElement getFdHandler() {
		return fdHandler;
	}

	public void setFdHandler(SysOrgElement fdHandler) {
		this.fdHandler = fdHandler;
	}

	public Integer getFdIndex() {
		return fdIndex;
	}

	public void setFdIndex(Integer fdIndex) {
		this.fdIndex = fdIndex;
	}

	/**
	 * Returns null, so no form class is bound to this model.
	 */
	public Class<?> getFormClass() {
		return null;
	}

}
