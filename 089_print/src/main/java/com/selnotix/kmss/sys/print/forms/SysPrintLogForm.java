/*
 * Holds the request-side values of one print-log record as plain strings and maps them onto the
 * SysPrintLog model. The creator and the department arrive as ID and name pairs.
 * getToModelPropertyMap adds converters so the two ID strings become SysOrgElement references
 * under docCreator and fdDepartment. reset blanks every field of this class and then hands over to
 * the base form, so an instance does not carry values from an earlier request.
 */
package com.selnotix.kmss.sys.print.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.model.SysPrintLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 打印日志 Form, held by the main document's form (ISysPrintLogForm).
 */
public class SysPrintLogForm extends BaseCoreInnerForm {

	/**
	 * 文件名称
	 */
	private String fdFileTitle;

	public String getFdFileTitle() {
		return fdFileTitle;
	}

	public void setFdFileTitle(String fdFileTitle) {
		this.fdFileTitle = fdFileTitle;
	}

	/**
	 * 文档拟稿人ID
	 */
	private String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * 文档拟稿人
	 */
	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * 文档所属部门ID
	 */
	private String fdDepartmentId;

	public String getFdDepartmentId() {
		return fdDepartmentId;
	}

	public void setFdDepartmentId(String fdDepartmentId) {
		this.fdDepartmentId = fdDepartmentId;
	}

	/**
	 * 文档所属部门
	 */
	private String fdDepartmentName;

	public String getFdDepartmentName() {
		return fdDepartmentName;
	}

	public void setFdDepartmentName(String fdDepartmentName) {
		this.fdDepartmentName = fdDepartmentName;
	}

	/**
	 * 文档填写日期
	 */
	private String docCreateTime;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * IP地址
	 */
	private String fdIp;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	/**
	 * 导出类型
	 */
	private String fdPrintType;

	public String getFdPrintType() {
		return fdPrintType;
	}

	public void setFdPrintType(String fdPrintType) {
		this.fdPrintType = fdPrintType;
	}

	/**
	 * 所属文档name (附件打印)
	 */
	private String fdParentModelName;

	public String getFdParentModelName() {
		return fdParentModelName;
	}

	public void setFdParentModelName(String fdParentModelName) {
		this.fdParentModelName = fdParentModelName;
	}

	/**
	 * 所属文档id (附件打印)
	 */
	private String fdParentModelId;

	public String getFdParentModelId() {
		return fdParentModelId;
	}

	public void setFdParentModelId(String fdParentModelId) {
		this.fdParentModelId = fdParentModelId;
	}

	/**
	 * Clears all ten fields to null, so any value absent from the next submission stays null
	 * instead of keeping old data.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdFileTitle = null;
		docCreatorId = null;
		docCreatorName = null;
		fdDepartmentId = null;
		fdDepartmentName = null;
		docCreateTime = null;
		fdIp = null;
		fdPrintType = null;
		fdParentModelName = null;
		fdParentModelId = null;
		// The base form's own state is reset after these fields, so this override adds to the base
		// behaviour rather than replacing it.
		super.reset(mapping, request);
	}

	/**
	 * Form-to-model conversion targets SysPrintLog, the model this form is saved into.
	 */
	@Override
	public Class getModelClass() {
		return SysPrintLog.class;
	}

	/**
	 * Shared by all instances and built once on first use; volatile makes the fully built map
	 * visible to other threads once it is assigned.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Two threads may both see null and each build a map; both maps hold the same entries, so
		// whichever assignment lands last is the one returned afterwards.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Starts from the base form's mappings so the inherited properties still convert, then
			// adds the two entries below on top.
			map.putAll(super.getToModelPropertyMap());
			// The docCreatorId string is converted to a SysOrgElement and set on the model's
			// docCreator property.
			map.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			// Same conversion for the department: fdDepartmentId sets the model's fdDepartment as
			// a SysOrgElement.
			map.put("fdDepartmentId",
					new FormConvertor_IDToModel("fdDepartment", SysOrgElement.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
