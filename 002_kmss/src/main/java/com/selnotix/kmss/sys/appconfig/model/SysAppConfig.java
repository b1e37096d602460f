/*
 * Persistent row for a single settings field, written and read by SysAppConfigDaoImp, which groups
 * rows by fdKey.
 */
package com.selnotix.kmss.sys.appconfig.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 系统应用配置项：一个配置（fdKey，一般为配置类名）的一个字段（fdField）及其值
 */
public class SysAppConfig extends BaseModel {

	private String fdKey;

	private String fdField;

	/**
	 * Always text; the DAO converts values with String.valueOf and leaves null as null.
	 */
	private String fdValue;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdField() {
		return fdField;
	}

	public void setFdField(String fdField) {
		this.fdField = fdField;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	/**
	 * 配置项由应用配置统一编辑（SysAppConfigForm），没有单独的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

}
