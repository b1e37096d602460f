/*
 * Model record of one face verification attempt, extending BaseModel. It stores the target model's
 * id and name, the person's name, the outcome and the creation time.
 */
package com.selnotix.kmss.elec.core.authentication.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 人脸认证日志
 */
public class ElecCoreFaceVerifyLog extends BaseModel {
	
	private String modelId;

	private String modelName;

	private String personName;
	
	/**
	 * A Boolean rather than a boolean, so it can also be null when no result is set.
	 */
	private Boolean validateResult;
	
	private Date docCreateTime;
	
    @Override
	public void recalculateFields() {
		super.recalculateFields();
	}
    
    /**
     * Returns null, so this model has no form class paired with it.
     */
    public Class getFormClass() {
        return null;
    }

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Boolean getValidateResult() {
		return validateResult;
	}

	public void setValidateResult(Boolean validateResult) {
		this.validateResult = validateResult;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

}
