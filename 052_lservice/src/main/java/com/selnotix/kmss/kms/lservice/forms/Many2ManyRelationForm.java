/*
 * Holds two model name and id pairs plus a creation time, all as strings, on top of BaseForm;
 * reset clears every one of these fields before the base reset runs.
 */
package com.selnotix.kmss.kms.lservice.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class Many2ManyRelationForm extends BaseForm {

	private static final long serialVersionUID = -453109368139795366L;

	/**
	 * Name and id of the first model in the pair; the target fields below hold the second.
	 */
	private String fdRelationModelName;

	private String fdRelationModelId;

	private String fdTargetRelationModelName;

	private String fdTargetRelationModelId;

	private String docCreateTime;
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdRelationModelName = null;
		this.fdRelationModelId = null;
		this.fdTargetRelationModelName = null;
		this.fdTargetRelationModelId = null;
		this.docCreateTime = null;
		super.reset(mapping, request);
	}


	public String getFdRelationModelName() {
		return fdRelationModelName;
	}

	public void setFdRelationModelName(String fdRelationModelName) {
		this.fdRelationModelName = fdRelationModelName;
	}

	public String getFdRelationModelId() {
		return fdRelationModelId;
	}

	public void setFdRelationModelId(String fdRelationModelId) {
		this.fdRelationModelId = fdRelationModelId;
	}

	public String getFdTargetRelationModelName() {
		return fdTargetRelationModelName;
	}

	public void setFdTargetRelationModelName(String fdTargetRelationModelName) {
		this.fdTargetRelationModelName = fdTargetRelationModelName;
	}

	public String getFdTargetRelationModelId() {
		return fdTargetRelationModelId;
	}

	public void setFdTargetRelationModelId(String fdTargetRelationModelId) {
		this.fdTargetRelationModelId = fdTargetRelationModelId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
