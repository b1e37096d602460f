/*
 * Records that an instance of a relate model refers to a main-data instance. It holds the model
 * name and id of each side, the relate way, the main-data definition type and id, and the creation
 * time. Its only behavior is plain get and set, plus a getFormClass that returns null. It does not
 * override the form property mapping, so no form is built from it here.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 主数据引用标识 业务对象
 */
public class SysFormMainDataUse extends BaseModel  {
	
	/**
	 * 主数据模型名称
	 */
	protected String fdMainDataModelName;
	
	/**
	 * 主数据模型ID
	 */
	protected String fdMainDataModelId;
	
	/**
	 * 关联模型名称
	 */
	protected String fdRelateDataModelName;
	
	/**
	 * 关联模型ID
	 */
	protected String fdRelateDataModelId;
	
	/**
	 * 关联方式
	 */
	protected String fdRelateWay;
	
	/**
	 * 创建时间
	 */
	protected Date docCreateTime;
	
	/**
	 * 主数据定义类型
	 */
	protected String fdMainDataDefinitionType;
	
	/**
	 * 主数据定义ID
	 */
	protected String fdMainDataDefinitionId;

	/**
	 * Returns null, so no form class is paired with this model.
	 */
	public Class getFormClass() {
		return null;
	}

	/**
	 * Each side of the reference is identified by a model name plus an id, both stored as strings
	 * without checks.
	 */
	public String getFdMainDataModelName() {
		return fdMainDataModelName;
	}

	public void setFdMainDataModelName(String fdMainDataModelName) {
		this.fdMainDataModelName = fdMainDataModelName;
	}

	public String getFdMainDataModelId() {
		return fdMainDataModelId;
	}

	public void setFdMainDataModelId(String fdMainDataModelId) {
		this.fdMainDataModelId = fdMainDataModelId;
	}

	public String getFdRelateDataModelName() {
		return fdRelateDataModelName;
	}

	public void setFdRelateDataModelName(String fdRelateDataModelName) {
		this.fdRelateDataModelName = fdRelateDataModelName;
	}

	public String getFdRelateDataModelId() {
		return fdRelateDataModelId;
	}

	public void setFdRelateDataModelId(String fdRelateDataModelId) {
		this.fdRelateDataModelId = fdRelateDataModelId;
	}

	public String getFdRelateWay() {
		return fdRelateWay;
	}

	public void setFdRelateWay(String fdRelateWay) {
		this.fdRelateWay = fdRelateWay;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdMainDataDefinitionType() {
		return fdMainDataDefinitionType;
	}

	public void setFdMainDataDefinitionType(String fdMainDataDefinitionType) {
		this.fdMainDataDefinitionType = fdMainDataDefinitionType;
	}

	public String getFdMainDataDefinitionId() {
		return fdMainDataDefinitionId;
	}

	public void setFdMainDataDefinitionId(String fdMainDataDefinitionId) {
		this.fdMainDataDefinitionId = fdMainDataDefinitionId;
	}
}
