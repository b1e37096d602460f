/*
 * Holds one search category node, which is linked to its parent through fdParentId. It also
 * carries its own id, category key, module name and category info, all plain strings that are set
 * and read with no checks.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysFtsearchCategoryModel extends BaseModel {

	private static final long serialVersionUID = -3653901458884284916L;
	
	// 父ID
	private String fdParentId;
	
	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}
	
	/**
	 * Declared here with its own accessors, so getFdId and setFdId on this class read and write
	 * this field.
	 */
	private String fdId;
	
	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}
	
	private String fdCategoryInfoKey;
	
	public String getFdCategoryInfoKey() {
		return fdCategoryInfoKey;
	}

	public void setFdCategoryInfoKey(String fdCategoryInfoKey) {
		this.fdCategoryInfoKey = fdCategoryInfoKey;
	}
	
	private String fdModuleName;
	
	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}
	
	private String fdCategoryInfo;
	
	public String getFdCategoryInfo() {
		return fdCategoryInfo;
	}

	public void setFdCategoryInfo(String fdCategoryInfo) {
		this.fdCategoryInfo = fdCategoryInfo;
	}

	/**
	 * Returns null, so this model names no form class.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
