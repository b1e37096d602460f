/*
 * Workflow template entity owned by a model, holding a name, a validity flag, a mobile approval
 * flag and the list of workflow template models required by ISysWfTemplateModel.
 * getToFormPropertyMap reuses one static map: the parent's entries plus the model id.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppFlowForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;

import java.util.List;

public class ModelingAppFlow extends ExtendAuthTmpModel
                             implements ISysWfTemplateModel {

	private String fdName;

	/**
	 * New flows start as valid until set otherwise.
	 */
	private Boolean fdValid = Boolean.TRUE;

	private ModelingAppModel fdModel;

	private Boolean fdIsMobileApprove;//是否启动移动审批

	public Boolean getFdIsMobileApprove() {
		return fdIsMobileApprove;
	}

	public void setFdIsMobileApprove(Boolean fdIsMobileApprove) {
		this.fdIsMobileApprove = fdIsMobileApprove;
	}

	public String getFdName() {
		return fdName;
	}
	
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	public Boolean getFdValid() {
		return fdValid;
	}

	/**
	 * Returns the same field as getFdValid; both return a Boolean, so either can yield null once
	 * null has been set.
	 */
	public Boolean isFdValid() {
		return fdValid;
	}
	
	public void setFdValid(Boolean fdValid) {
		this.fdValid = fdValid;
	}
	
	public ModelingAppModel getFdModel() {
		return fdModel;
	}
	
	public void setFdModel(ModelingAppModel fdModel) {
		this.fdModel = fdModel;
	}

	@Override
	public Class getFormClass() {
		return ModelingAppFlowForm.class;
	}

	private List sysWfTemplateModels;

	public List getSysWfTemplateModels() {
		return sysWfTemplateModels;
	}

	public void setSysWfTemplateModels(List sysWfTemplateModels) {
		this.sysWfTemplateModels = sysWfTemplateModels;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Flattens the owning model's id into the form property fdModelId.
			toFormPropertyMap.put("fdModel.fdId", "fdModelId");
		}
		return toFormPropertyMap;
	}
}
