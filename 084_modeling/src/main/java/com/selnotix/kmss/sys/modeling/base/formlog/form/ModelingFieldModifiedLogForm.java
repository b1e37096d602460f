/*
 * Web form for one field change record, bound to ModelingFieldModifiedLog. It holds the field's
 * old and new label, type and business type, the kind and text of the change, and the id of the
 * parent form modification log. getToModelPropertyMap links mainFormLogId to the mainFormLog
 * association, so on conversion the record attaches to its ModelingFormModifiedLog.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldModifiedLog;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFormModifiedLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主要记录字段内容修改后的记录
 *
 */
public class ModelingFieldModifiedLogForm extends ExtendForm {

	private static Logger logger = LoggerFactory.getLogger(ModelingFieldModifiedLogForm.class);

	@Override
	public Class getModelClass() {
		return ModelingFieldModifiedLog.class;
	}

	/**
	 * On the first call, copies the inherited entries and adds a FormConvertor_IDToModel that
	 * resolves mainFormLogId into a ModelingFormModifiedLog set as mainFormLog. The map is then
	 * cached and reused.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("mainFormLogId",
					new FormConvertor_IDToModel("mainFormLog", ModelingFormModifiedLog.class));
		}
		return toModelPropertyMap;
	}
	/**
	 * Declared after the method that fills it. Because it is static, every instance of this form
	 * shares one map, separate from ModelingFieldMappingForm's map.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	/**
	 * 修改类型
	 */
	private String fdModifiedType;
	/**
	 * 字段父id
	 */
	private String fdFieldParentId;
	/**
	 * 字段id
	 */
	private String fdFieldId;
	/**
	 * 老字段名称
	 */
	private String fdOrgFieldLabel;
	/**
	 * 老字段类型
	 */
	private String fdOrgFieldType;
	/**
	 * 老字段业务类型
	 */
	private String fdOrgBusinessType;
	/**
	 * 新字段名称
	 */
	private String fdFieldLabel;
	/**
	 * 新字段类型
	 */
	private String fdFieldType;
	/**
	 * 新字段业务类型
	 */
	private String fdBusinessType;
	/**
	 * 改变日志
	 */
	private String fdChangeLog;
	/**
	 * 修改记录主表id
	 */
	private String mainFormLogId;

	/**
	 * fdModifiedType is a free string; the form applies no check to its value.
	 */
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
		return fdChangeLog;
	}

	public void setFdChangeLog(String fdChangeLog) {
		this.fdChangeLog = fdChangeLog;
	}

	/**
	 * Alias accessor: getMainFormLog and setMainFormLog read and write the same mainFormLogId
	 * string, so binding either property name sets the one id that is converted through the
	 * mainFormLogId entry.
	 */
	public String getMainFormLog() {
		return mainFormLogId;
	}

	public void setMainFormLog(String mainFormLogId) {
		this.mainFormLogId = mainFormLogId;
	}

	/**
	 * This is the property name used as the key in getToModelPropertyMap.
	 */
	public String getMainFormLogId() {
		return mainFormLogId;
	}

	public void setMainFormLogId(String mainFormLogId) {
		this.mainFormLogId = mainFormLogId;
	}
}
