package com.selnotix.kmss.sys.modeling.webservice;

import com.selnotix.kmss.util.StringUtil;

/**
 * Parameters of the web service that updates a record of a modeling form: those of an add, the
 * record's id and the flow parameters (a JSON object with auditNode, futureNodeId and
 * changeNodeHandlers).
 */
public class ModelingAppModelParameterForm extends ModelingAppModelParameterAddForm {

	private String fdId;

	private String flowParam;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFlowParam() {
		return flowParam;
	}

	public void setFlowParam(String flowParam) {
		this.flowParam = flowParam;
	}

	/**
	 * An update needs the record besides what an add needs.
	 */
	public boolean isUpdateParameters() {
		return StringUtil.isNotNull(fdId) && isLegalParameters();
	}
}
