/*
 * Persistent base of key data records. On top of its parent model's creation info it adds name,
 * code, type, availability, alteration time and the identity of the source the record was
 * synchronised from.
 */
package com.selnotix.kmss.km.keydata.base.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

import java.util.Date;

/**
 * 主数据（客户、供应商、项目）的公共部分：名称、编号、类型、是否可用，以及同步来源的应用、模型名与主键
 */
public abstract class KmKeydataBase extends BaseCreateInfoModel {

	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdCode;

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	protected String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * A Boolean, so availability can be null as well as true or false.
	 */
	protected Boolean fdIsAvailable;

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * fdAppKey, modelName and modelId together identify the record in the source application it
	 * was copied from.
	 */
	protected String fdAppKey;

	public String getFdAppKey() {
		return fdAppKey;
	}

	public void setFdAppKey(String fdAppKey) {
		this.fdAppKey = fdAppKey;
	}

	protected String modelName;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	protected String modelId;

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	protected Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}
}
