/*
 * Form for one search condition row, converted to a SysRelationCondition. SysRelationEntryForm
 * keeps these rows in its condition list and maps them to fdRelationConditions only for entry
 * types "2" and "3". Every field is a string that may be null.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.relation.model.SysRelationCondition;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form对象
 */
public class SysRelationConditionForm extends ExtendForm {

	private static final long serialVersionUID = -6742329315158136162L;
	
	private String fdEntryid=null;
	/**
	 * 排序属性字段
	 */
	private String fdItemName=null;
	private String fdParameter1=null;
	private String fdParameter2=null;
	private String fdParameter3=null;
	/**
	 * 查询方式
	 */
	private String fdBlurSearch=null;
	/**
	 * 变量名
	 */
	private String fdVarName=null;

	public String getFdEntryid() {
		return fdEntryid;
	}

	public void setFdEntryid(String fdEntryid) {
		this.fdEntryid = fdEntryid;
	}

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

	public String getFdBlurSearch() {
		return fdBlurSearch;
	}

	public void setFdBlurSearch(String fdBlurSearch) {
		this.fdBlurSearch = fdBlurSearch;
	}


	public String getFdVarName() {
		return fdVarName;
	}

	public void setFdVarName(String fdVarName) {
		this.fdVarName = fdVarName;
	}

	/**
	 * Sets every field to null before the inherited reset runs, so a form that is reused carries
	 * no condition values from an earlier binding.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdEntryid = null;
		fdItemName = null;
		fdParameter1 = null;
		fdParameter2 = null;
		fdParameter3 = null;
		fdBlurSearch = null;
		fdVarName = null;
		super.reset(mapping, request);
	}

	/**
	 * The model class is fixed as SysRelationCondition, whatever the field values are.
	 */
	public Class<?> getModelClass() {
		return SysRelationCondition.class;
	}
}
