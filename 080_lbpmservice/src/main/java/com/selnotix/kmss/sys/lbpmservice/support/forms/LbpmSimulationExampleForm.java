/*
 * Binds the request values of an LbpmSimulationExample record as strings: draftman type, model id
 * and name, title, template model name, example data, two creator ids, creation time, delete flag
 * and creator name. Reset clears all eleven fields before the parent reset. getModelClass returns
 * Class<LbpmSimulationExample>. The property map is built once into a static field and adds a
 * single converter to the inherited entries.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmSimulationExampleForm extends ExtendForm {

	private String fdDraftmanType;

	public String getFdDraftmanType() {
		return fdDraftmanType;
	}

	public void setFdDraftmanType(String fdDraftmanType) {
		this.fdDraftmanType = fdDraftmanType;
	}

	private String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	private String fdTitle;

	public String getFdTitle() {
		return fdTitle;
	}

	public void setFdTitle(String fdTitle) {
		this.fdTitle = fdTitle;
	}

	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	private String fdTemplateModelName;

	public String getFdTemplateModelName() {
		return fdTemplateModelName;
	}

	public void setFdTemplateModelName(String fdTemplateModelName) {
		this.fdTemplateModelName = fdTemplateModelName;
	}

	private String fdExampleData;

	public String getFdExampleData() {
		return fdExampleData;
	}

	public void setFdExampleData(String fdExampleData) {
		this.fdExampleData = fdExampleData;
	}

	/**
	 * The form holds both fdCreatorId and docCreatorId. Only docCreatorId gets a converter in this
	 * class's property map; fdCreatorId gets none here.
	 */
	private String fdCreatorId;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	private String fdCreateTime;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private String fdDeleteFlag;

	public String getFdDeleteFlag() {
		return fdDeleteFlag;
	}

	public void setFdDeleteFlag(String fdDeleteFlag) {
		this.fdDeleteFlag = fdDeleteFlag;
	}

	private String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * Nulls every field declared in this class first, then lets the parent reset its own state.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdDraftmanType = null;
		fdModelId = null;
		fdTitle = null;
		fdModelName = null;
		fdTemplateModelName = null;
		fdExampleData = null;
		fdCreatorId = null;
		fdCreateTime = null;
		fdDeleteFlag = null;
		docCreatorId = null;
		docCreatorName = null;
		super.reset(mapping, request);
	}

	/**
	 * Static, so one map serves all instances; null until the first getToModelPropertyMap call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public Class<LbpmSimulationExample> getModelClass() {
		return LbpmSimulationExample.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built and filled on the first call only. Later calls skip this block and
		// return the stored map unchanged.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// docCreatorId is paired with the model property docCreator of class SysOrgElement.
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));

		}
		return toModelPropertyMap;
	}

}
