/*
 * Carries one field-level change record between a web request and the SysFormFieldModifiedLog
 * model. Its string properties hold the field's identity, its label, field type and business type
 * before and after the change, and the change text. getToModelPropertyMap gives the shared
 * conversion code its rules, and sysFormLogId is the only entry it adds, linking this record to
 * its parent SysFormModifiedLog by ID.
 */
package com.selnotix.kmss.sys.xform.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormFieldModifiedLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormModifiedLog;

public class SysFormFieldModifiedLogForm extends ExtendForm {

	public Class getModelClass() {
		return SysFormFieldModifiedLog.class;
	}

	/**
	 * Static, so one map is shared by every instance of this form; it stays null until the first
	 * getToModelPropertyMap call builds it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited mappings are copied first, so the sysFormLogId entry put next is added on
			// top of them and replaces any inherited entry with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The string in sysFormLogId is handed to an ID converter built with the name
			// sysFormModifyLog and the SysFormModifiedLog class, rather than being copied as a
			// plain string.
			toModelPropertyMap.put("sysFormLogId",
					new FormConvertor_IDToModel("sysFormModifyLog",
							SysFormModifiedLog.class));
		}
		return toModelPropertyMap;
	}

	// 变更类型
	private String fdModifiedType;

	public String getFdModifiedType() {
		return fdModifiedType;
	}

	public void setFdModifiedType(String fdModifiedType) {
		this.fdModifiedType = fdModifiedType;
	}

	// 层级ID
	private String fdFieldParentId;

	public String getFdFieldParentId() {
		return fdFieldParentId;
	}

	public void setFdFieldParentId(String fdFieldParentId) {
		this.fdFieldParentId = fdFieldParentId;
	}

	// 字段ID
	private String fdFieldId;

	public String getFdFieldId() {
		return fdFieldId;
	}

	public void setFdFieldId(String fdFieldId) {
		this.fdFieldId = fdFieldId;
	}

	// 原字段名称
	private String fdOrgFieldLabel;

	public String getFdOrgFieldLabel() {
		return fdOrgFieldLabel;
	}

	public void setFdOrgFieldLabel(String fdOrgFieldLabel) {
		this.fdOrgFieldLabel = fdOrgFieldLabel;
	}

	// 原字段类型
	private String fdOrgFieldType;

	public String getFdOrgFieldType() {
		return fdOrgFieldType;
	}

	public void setFdOrgFieldType(String fdOrgFieldType) {
		this.fdOrgFieldType = fdOrgFieldType;
	}

	// 原业务类型
	private String fdOrgBusinessType;

	public String getFdOrgBusinessType() {
		return fdOrgBusinessType;
	}

	public void setFdOrgBusinessType(String fdOrgBusinessType) {
		this.fdOrgBusinessType = fdOrgBusinessType;
	}

	// 现字段名称
	private String fdFieldLabel;

	public String getFdFieldLabel() {
		return fdFieldLabel;
	}

	public void setFdFieldLabel(String fdFieldLabel) {
		this.fdFieldLabel = fdFieldLabel;
	}

	// 现字段类型
	private String fdFieldType;

	public String getFdFieldType() {
		return fdFieldType;
	}

	public void setFdFieldType(String fdFieldType) {
		this.fdFieldType = fdFieldType;
	}

	// 业务类型
	private String fdBusinessType;

	public String getFdBusinessType() {
		return fdBusinessType;
	}

	public void setFdBusinessType(String fdBusinessType) {
		this.fdBusinessType = fdBusinessType;
	}

	// 变更内容
	private String fdChangeLog;

	public String getFdChangeLog() {
		return fdChangeLog;
	}

	public void setFdChangeLog(String fdChangeLog) {
		this.fdChangeLog = fdChangeLog;
	}

	// 主文档ID
	private String sysFormLogId;

	public String getSysFormLogId() {
		return sysFormLogId;
	}

	public void setSysFormLogId(String sysFormLogId) {
		this.sysFormLogId = sysFormLogId;
	}

}
