/*
 * Carries one key data record between a source and the synchronisation code. The source model
 * name, id, name and code are fixed in the constructor and have no setters. Type, creator and
 * availability are optional and stay null until they are set.
 */
package com.selnotix.kmss.km.keydata.synchro.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * 主数据接口对象的公共部分：来源模型名与主键、名称、编号、类型、创建者与是否可用
 */
public class CommonKeydata {

	protected String modelName;

	protected String modelId;

	protected String fdName;

	protected String fdCode;

	protected String fdType;

	protected SysOrgPerson docCreator;

	/**
	 * A Boolean, so an unset availability stays null rather than false.
	 */
	protected Boolean fdIsAvailable;

	public CommonKeydata(String modelName, String modelId, String fdName,
			String fdCode) {
		this.modelName = modelName;
		this.modelId = modelId;
		this.fdName = fdName;
		this.fdCode = fdCode;
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelId() {
		return modelId;
	}

	public String getFdName() {
		return fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}
}
