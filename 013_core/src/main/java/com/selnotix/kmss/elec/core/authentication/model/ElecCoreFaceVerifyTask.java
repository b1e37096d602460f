/*
 * Persistent face verification task tied to a record through a model id and model name. It counts
 * failed and successful attempts and keeps creation and change times.
 */
package com.selnotix.kmss.elec.core.authentication.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 人脸识别(任务表)
 */
public class ElecCoreFaceVerifyTask extends BaseModel {

	private String modelId;

	private String modelName;

	/**
	 * Both counters start at 0 rather than null, so a new task reads zero attempts until a setter
	 * changes them.
	 */
	private Integer failCount = 0;

	private Integer successCount = 0;

	private Date docCreateTime;

	private Date docAlterTime;

	/**
	 * Returns null because this task has no form class.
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

	public Integer getFailCount() {
		return failCount;
	}

	public void setFailCount(Integer failCount) {
		this.failCount = failCount;
	}

	public Integer getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(Integer successCount) {
		this.successCount = successCount;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}
}
