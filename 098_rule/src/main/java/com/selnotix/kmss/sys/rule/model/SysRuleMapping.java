/*
 * Base mapping model pairing a field, by id and name, with a SysRuleSetParam; the global and local
 * subclasses each add one more link and inherit these accessors unchanged.
 */
package com.selnotix.kmss.sys.rule.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysRuleMapping extends BaseModel {

	// 集合字段
	private SysRuleSetParam sysRuleSetParam;

	/**
	 * fdFieldId and fdFieldName are independent strings, and nothing here checks that they
	 * describe the same field.
	 */
	private String fdFieldId;

	private String fdFieldName;

	public SysRuleSetParam getSysRuleSetParam() {
		return sysRuleSetParam;
	}

	public void setSysRuleSetParam(SysRuleSetParam sysRuleSetParam) {
		this.sysRuleSetParam = sysRuleSetParam;
	}

	public String getFdFieldId() {
		return fdFieldId;
	}

	public void setFdFieldId(String fdFieldId) {
		this.fdFieldId = fdFieldId;
	}

	public String getFdFieldName() {
		return fdFieldName;
	}

	public void setFdFieldName(String fdFieldName) {
		this.fdFieldName = fdFieldName;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
