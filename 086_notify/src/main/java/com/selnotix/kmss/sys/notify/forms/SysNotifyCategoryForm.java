/*
 * Web form for a notification category that holds every value as a String. It tracks the number,
 * name, model names and order, along with the creator, modifier and time fields, a category type,
 * and a list of organisation or department ids and names. The framework clears it with reset, then
 * binds request values through the setters. When it converts to a SysNotifyCategory, getModelClass
 * names the target class and getToModelPropertyMap supplies a rule for the one field that does not
 * map by name: the id string becomes a list of organisation elements.
 */
package com.selnotix.kmss.sys.notify.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.notify.model.SysNotifyCategory;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 通知分类 Form
 * 
 */
public class SysNotifyCategoryForm extends ExtendForm {

	/**
	 * 编号
	 */
	private String fdNo;

	public void setFdNo(String fdNo) {
		this.fdNo = fdNo;
	}

	public String getFdNo() {
		return this.fdNo;
	}

	/**
	 * 名称
	 */
	private String fdName;

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdName() {
		return this.fdName;
	}

	/**
	 * 待办类型
	 */
	private String fdModelNames;

	public void setFdModelNames(String fdModelNames) {
		this.fdModelNames = fdModelNames;
	}

	public String getFdModelNames() {
		return this.fdModelNames;
	}

	/**
	 * 排序号
	 */
	private String fdOrder;

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdOrder() {
		return this.fdOrder;
	}

	/**
	 * Times are kept here as text. Any parsing into dates is left to whatever converts the form.
	 */
	private String docCreateTime = null;

	private String fdModifyTime = null;

	protected String fdCreatorId = null;

	protected String fdCreatorName = null;

	protected String fdModifyId = null;

	protected String fdModifyName = null;

	protected String fdCateType = null;

	public String getFdCateType() {
		return fdCateType;
	}

	public void setFdCateType(String fdCateType) {
		this.fdCateType = fdCateType;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdModifyTime() {
		return fdModifyTime;
	}

	public void setFdModifyTime(String fdModifyTime) {
		this.fdModifyTime = fdModifyTime;
	}

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	public String getFdModifyId() {
		return fdModifyId;
	}

	public void setFdModifyId(String fdModifyId) {
		this.fdModifyId = fdModifyId;
	}

	public String getFdModifyName() {
		return fdModifyName;
	}

	public void setFdModifyName(String fdModifyName) {
		this.fdModifyName = fdModifyName;
	}

	/**
	 * Only the fields listed below are nulled. docCreateTime and tempValues are not cleared here.
	 * The parent's reset runs last, after this class's own fields.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdNo = null;
		this.fdName = null;
		this.fdModelNames = null;
		this.fdOrder = null;
		this.fdModifyId = null;
		this.fdModifyName = null;
		this.fdModifyTime = null;
		this.fdCreatorId = null;
		this.fdCreatorName = null;
		this.fdCateType = null;
		this.fdOrgOrDeptIds=null;
		this.fdOrgOrDeptNames=null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		// Tells the form-to-model conversion which model class to build from this form.
		return SysNotifyCategory.class;
	}
	
	/**
	 * tempValues has no mapping entry and is not touched by reset.
	 */
	private String tempValues;

	public String getTempValues() {
		return tempValues;
	}

	public void setTempValues(String tempValues) {
		this.tempValues = tempValues;
	}
	
	private String fdOrgOrDeptIds;

	public String getFdOrgOrDeptIds() {
		return fdOrgOrDeptIds;
	}

	public void setFdOrgOrDeptIds(String fdOrgOrDeptIds) {
		this.fdOrgOrDeptIds = fdOrgOrDeptIds;
	}
	
	private String fdOrgOrDeptNames;

	public String getFdOrgOrDeptNames() {
		return fdOrgOrDeptNames;
	}

	public void setFdOrgOrDeptNames(String fdOrgOrDeptNames) {
		this.fdOrgOrDeptNames = fdOrgOrDeptNames;
	}
	
	/**
	 * This map is shared by every instance of the form. Because it is volatile, a thread that sees
	 * it non-null also sees the entry that was put into it.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built in a local variable and published only once it is filled. Threads
		// racing on the first call may each build one, and each copy holds the same single entry.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			// Turns the fdOrgOrDeptIds id string into a list of SysOrgElement stored in the
			// model's fdOrgOrDepts property. Unlike the reminder forms, this map does not copy the
			// parent's map.
			toModelPropertyMap.put("fdOrgOrDeptIds",
					new FormConvertor_IDsToModelList("fdOrgOrDepts",
							SysOrgElement.class));
			SysNotifyCategoryForm.toModelPropertyMap = toModelPropertyMap;
		}
		// Returns the static field, not the local.
		return toModelPropertyMap;
	}
}
