/*
 * Persistent model of one configuration entry made of a module name, a key and a text value. Each
 * entry carries a last modified time and a link to an authorization area. getFormClass pairs it
 * with KmsAppConfigForm for form conversion.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsAppConfigForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;

import java.util.Date;

/**
 * 应用集成参数配置项: one key and value of a module's (fdModel) configuration, kept per
 * authorization area (none when not isolated).
 */
public class KmsAppConfig extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 模块名称 */
	protected String fdModel;

	protected String fdKey;

	/**
	 * Stored as a single string, so any structured setting must be encoded and decoded by the
	 * caller.
	 */
	protected String fdValue;

	/**
	 * This class never sets it; the code that saves an entry has to update it.
	 */
	protected Date fdLastModifiedTime;

	/** 所属场所 */
	protected SysAuthArea authArea;

	public String getFdModel() {
		return fdModel;
	}

	public void setFdModel(String fdModel) {
		this.fdModel = fdModel;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	public Date getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(Date fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	public SysAuthArea getAuthArea() {
		return authArea;
	}

	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	@Override
	public Class getFormClass() {
		return KmsAppConfigForm.class;
	}
}
