/*
 * Records one field-level change in a form: what kind of thing changed, its parent and own IDs,
 * and its label, type and business type both before and after the change. Each record belongs to a
 * SysFormModifiedLog through sysFormModifyLog. Conversion to a form exposes that parent's fdId as
 * sysFormLogId. fdChangeLog is read and written through the lazy-field hooks that come with
 * InterceptFieldEnabled, while the other fields are plain properties.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.xform.base.forms.SysFormFieldModifiedLogForm;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 表单变更字段日志表
 * 
 */
public class SysFormFieldModifiedLog extends BaseModel  implements InterceptFieldEnabled{

	private static final long serialVersionUID = 1L;

	/**
	 * The raw Class return names SysFormFieldModifiedLogForm as the form built from this model.
	 */
	public Class getFormClass() {
		return SysFormFieldModifiedLogForm.class;
	}

	/**
	 * Shared by all instances and built on the first call from the inherited map plus the
	 * parent-ID entry.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Flattens the parent log's fdId into the form field sysFormLogId, so the form carries
			// the parent's ID rather than the object.
			toFormPropertyMap.put("sysFormModifyLog.fdId", "sysFormLogId");			
		}
		return toFormPropertyMap;
	}
	
	/**
	 * The parent change-log record that owns this field entry.
	 */
	private SysFormModifiedLog sysFormModifyLog;
	/**
	 * 变更类型(document文档的变更,tableTr明细表的行各种的变更,column列的各种变更,rowAll合计行)
	 */
	private String fdModifiedType;

	/**
	 * 父级ID 如果变更类型选择文档,则为模版ID;如果是明细表的行变更、列变更,则为明细表主键fdId;合计行的父ID为明细表主键fdId
	 */
	private String fdFieldParentId;

	/**
	 * 字段ID 文档的模版ID、明细表的fdId;明细表行fdId/明细表行合计行 fdId;列fdId
	 */
	private String fdFieldId;

	/**
	 * 表单字段变更前label
	 */
	private String fdOrgFieldLabel;

	/**
	 * 表单字段变更前类型
	 */
	private String fdOrgFieldType;

	/**
	 * 表单字段变更前业务类型
	 */
	private String fdOrgBusinessType;

	/**
	 * 表单字段变更后label
	 */
	private String fdFieldLabel;

	/**
	 * 表单字段变更后类型
	 */
	private String fdFieldType;

	/**
	 * 表单字段变更后业务类型
	 */
	private String fdBusinessType;

	/**
	 * 表单变更记录
	 */
	private String fdChangeLog;

	public String getFdModifiedType() {
		return fdModifiedType;
	}

	public void setFdModifiedType(String fdModifiedType) {
		this.fdModifiedType = fdModifiedType;
	}

	public String getFdFieldParentId() {
		return fdFieldParentId;
	}

	public void setFdFieldParentId(String fdFieldParentId) {
		this.fdFieldParentId = fdFieldParentId;
	}

	public String getFdFieldId() {
		return fdFieldId;
	}

	public void setFdFieldId(String fdFieldId) {
		this.fdFieldId = fdFieldId;
	}

	public String getFdOrgFieldLabel() {
		return fdOrgFieldLabel;
	}

	public void setFdOrgFieldLabel(String fdOrgFieldLabel) {
		this.fdOrgFieldLabel = fdOrgFieldLabel;
	}

	public String getFdOrgFieldType() {
		return fdOrgFieldType;
	}

	public void setFdOrgFieldType(String fdOrgFieldType) {
		this.fdOrgFieldType = fdOrgFieldType;
	}

	public String getFdOrgBusinessType() {
		return fdOrgBusinessType;
	}

	public void setFdOrgBusinessType(String fdOrgBusinessType) {
		this.fdOrgBusinessType = fdOrgBusinessType;
	}

	public String getFdFieldLabel() {
		return fdFieldLabel;
	}

	public void setFdFieldLabel(String fdFieldLabel) {
		this.fdFieldLabel = fdFieldLabel;
	}

	public String getFdFieldType() {
		return fdFieldType;
	}

	public void setFdFieldType(String fdFieldType) {
		this.fdFieldType = fdFieldType;
	}

	public String getFdBusinessType() {
		return fdBusinessType;
	}

	public void setFdBusinessType(String fdBusinessType) {
		this.fdBusinessType = fdBusinessType;
	}

	public String getFdChangeLog() {
		// Goes through readLazyField with the field's current value instead of returning it
		// directly, so the lazy-load hook still applies on every read.
		return (String) readLazyField("fdChangeLog",this.fdChangeLog);
	}

	public void setFdChangeLog(String fdChangeLog) {
		// writeLazyField gets the field name, the old value and the new value, and its return
		// value is what gets stored, so the interceptor sees each change.
		this.fdChangeLog  = (String) writeLazyField("fdChangeLog",this.fdChangeLog,fdChangeLog);
	}

	public SysFormModifiedLog getSysFormModifyLog() {
		return sysFormModifyLog;
	}

	public void setSysFormModifyLog(SysFormModifiedLog sysFormModifyLog) {
		this.sysFormModifyLog = sysFormModifyLog;
	}

}
