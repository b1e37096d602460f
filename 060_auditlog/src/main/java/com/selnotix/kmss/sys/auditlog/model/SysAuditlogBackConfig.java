/*
 * Persistent model with four fields, a creation time, table name, key and name, each exposed
 * through a getter and setter with no checks; getFormClass returns null, so no form class is
 * paired with it.
 */
package com.selnotix.kmss.sys.auditlog.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class SysAuditlogBackConfig extends BaseModel{

	private Date fdCreateTime;
	
	private String fdTableName;
	
	private String fdKey;
	
	private String fdName;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdTableName() {
		return fdTableName;
	}

	public void setFdTableName(String fdTableName) {
		this.fdTableName = fdTableName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
