/*
 * Holds a free-text description attached to one SysRelationEntry and names SysRelationTextForm as
 * the form it converts to.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.relation.forms.SysRelationTextForm;

/**
 * 关联资源的文本描述
 */
public class SysRelationText extends   BaseModel {
	
	/**
	 * Stored as given, with no length or null check.
	 */
	private java.lang.String fdDescription;

	public java.lang.String getFdDescription() {
		return this.fdDescription;
	}
	
	public void setFdDescription(java.lang.String fdDescription) {
		this.fdDescription = fdDescription;
	}
	
	/**
	 * Owning entry, null until set; this class declares no form-property mapping for it.
	 */
	protected com.selnotix.kmss.sys.relation.model.SysRelationEntry sysRelationEntry =null;

	public com.selnotix.kmss.sys.relation.model.SysRelationEntry getSysRelationEntry() {
		return this.sysRelationEntry;
	}

	public void setSysRelationEntry(com.selnotix.kmss.sys.relation.model.SysRelationEntry sysRelationEntry) {
		this.sysRelationEntry = sysRelationEntry;
	}
	
	public Class<?> getFormClass() {
		return SysRelationTextForm.class;
	}

}
