/*
 * Persistent model of one search condition inside a relation entry: an item name, three parameter
 * strings, an fdBlurSearch value stored as a Long, and a variable name. Each condition points back
 * to its owning SysRelationEntry, which holds the list in fdRelationConditions. SearchCondition
 * hands a list of these to a search bean.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.relation.forms.SysRelationConditionForm;

public class SysRelationCondition extends BaseModel {

	private static final long serialVersionUID = 1616290239750293899L;

	protected String fdItemName;
	protected String fdParameter1;
	protected String fdParameter2;
	protected String fdParameter3;
	/**
	 * Held as a nullable Long rather than a boolean, so readers must handle null as well as its
	 * numeric values.
	 */
	protected Long fdBlurSearch;
	protected String fdVarName;

	protected SysRelationEntry sysRelationEntry = null; // 所属入口定义

	public String getFdItemName() {
		return fdItemName;
	}

	public void setFdItemName(String fdItemName) {
		this.fdItemName = fdItemName;
	}

	public String getFdParameter1() {
		return fdParameter1;
	}

	public void setFdParameter1(String fdParameter1) {
		this.fdParameter1 = fdParameter1;
	}

	public String getFdParameter2() {
		return fdParameter2;
	}

	public void setFdParameter2(String fdParameter2) {
		this.fdParameter2 = fdParameter2;
	}

	public String getFdParameter3() {
		return fdParameter3;
	}

	public void setFdParameter3(String fdParameter3) {
		this.fdParameter3 = fdParameter3;
	}

	public Long getFdBlurSearch() {
		return fdBlurSearch;
	}

	public void setFdBlurSearch(Long fdBlurSearch) {
		this.fdBlurSearch = fdBlurSearch;
	}

	public String getFdVarName() {
		return fdVarName;
	}

	public void setFdVarName(String fdVarName) {
		this.fdVarName = fdVarName;
	}

	public SysRelationEntry getSysRelationEntry() {
		return sysRelationEntry;
	}

	public void setSysRelationEntry(SysRelationEntry sysRelationEntry) {
		this.sysRelationEntry = sysRelationEntry;
	}

	/**
	 * Pairs this model with SysRelationConditionForm; the owning entry's form map turns its
	 * condition list into sysRelationConditionFormList.
	 */
	public Class<?> getFormClass() {
		return SysRelationConditionForm.class;
	}

}
