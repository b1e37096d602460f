/*
 * Carries one form-change log entry between a web request and the SysFormModifiedLog model: who
 * made the change, from which IP and department, on which form, version, module and document URL,
 * plus an authorization area. Its per-field changes sit in listField_Form as
 * SysFormFieldModifiedLogForm entries. reset clears everything before each binding, and
 * getToModelPropertyMap supplies the conversion rules, marking docCreateTime as a property that is
 * not converted.
 */
package com.selnotix.kmss.sys.xform.base.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormModifiedLog;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFormModifiedLogForm extends ExtendForm implements ISysAuthAreaForm {

	public Class getModelClass() {
		return SysFormModifiedLog.class;
	}

	/**
	 * Shared by all instances and filled lazily on the first getToModelPropertyMap call that finds
	 * it null; later calls return that same map unchanged.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime is held as a String on this form; it is registered with
			// addNoConvertProperty instead of a converter, and it is the only entry this class
			// adds to the inherited rules.
			toModelPropertyMap.addNoConvertProperty("docCreateTime"	);
		}
		return toModelPropertyMap;
	}

	/**
	 * Every field this class declares goes back to null, and listField_Form gets a new empty list
	 * instead of being cleared, so a list handed out earlier by getListField_Form keeps its old
	 * items. This class's fields are reset before super.reset runs.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdIp = null;
		fdFormId = null;
		fdFormModelName = null;
		fdModelId = null;
		fdModelName = null;
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		fdParentFormId = null;
		fdDeptName = null;
		fdFormVersion = null;
		fdModuleName = null;
		fdUrl = null;
		isLatestVersion = null;
		authAreaId = null;
		authAreaName = null;
		// The new list is built with SysFormFieldModifiedLogForm as its element class, the same as
		// the field initializer.
		listField_Form = new AutoArrayList(
				SysFormFieldModifiedLogForm.class);
		super.reset(mapping, request);
	}

	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	private String fdIp;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	private String fdFormId;

	public String getFdFormId() {
		return fdFormId;
	}

	public void setFdFormId(String fdFormId) {
		this.fdFormId = fdFormId;
	}

	private String fdParentFormId;

	public String getFdParentFormId() {
		return fdParentFormId;
	}

	public void setFdParentFormId(String fdParentFormId) {
		this.fdParentFormId = fdParentFormId;
	}

	private String fdFormModelName;

	public String getFdFormModelName() {
		return fdFormModelName;
	}

	public void setFdFormModelName(String fdFormModelName) {
		this.fdFormModelName = fdFormModelName;
	}

	private String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	private String docCreateTime;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * Holds the per-field change rows of this log entry; it starts as an AutoArrayList of
	 * SysFormFieldModifiedLogForm, but setListField_Form accepts any AutoArrayList, null included.
	 */
	private AutoArrayList listField_Form = new AutoArrayList(
			SysFormFieldModifiedLogForm.class);

	public AutoArrayList getListField_Form() {
		return listField_Form;
	}

	public void setListField_Form(AutoArrayList listField_Form) {
		this.listField_Form = listField_Form;
	}

	// 部门名称
	private String fdDeptName;

	public String getFdDeptName() {
		return fdDeptName;
	}

	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
	}

	// 表单版本
	private String fdFormVersion;

	public String getFdFormVersion() {
		return fdFormVersion;
	}

	public void setFdFormVersion(String fdFormVersion) {
		this.fdFormVersion = fdFormVersion;
	}
	// 隶属模块
	private String fdModuleName;

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}
	// 文档url
	private String fdUrl;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	// 是否最新版
	private String isLatestVersion;
	
	public String getIsLatestVersion() {
		return isLatestVersion;
	}
	
	public void setIsLatestVersion(String isLatestVersion) {
		this.isLatestVersion = isLatestVersion;
	}
	
	// 权限域ID
	private String authAreaId = null;

	/**
	 * Together with authAreaName, this authorization-area value starts as null and is returned to
	 * null by reset.
	 */
	public String getAuthAreaId() {
		return authAreaId;
	}

	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	// 权限域名称
	private String authAreaName = null;

	public String getAuthAreaName() {
		return authAreaName;
	}

	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}

}
