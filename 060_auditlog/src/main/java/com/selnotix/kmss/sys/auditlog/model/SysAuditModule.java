/*
 * Persistent model holding one audit model class name; getFormClass returns null, so no form class
 * is paired with it.
 */
package com.selnotix.kmss.sys.auditlog.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 审计模块保存类
 */
public class SysAuditModule extends BaseModel {

	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	@Override
	public Class getFormClass() {
		return null;
	}

}
