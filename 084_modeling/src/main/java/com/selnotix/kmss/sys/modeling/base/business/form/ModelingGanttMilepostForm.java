/*
 * Binds one Gantt milestone from a request: its gantt and record IDs, name, position type,
 * position date, icon value, description and owning application, mapped onto
 * ModelingGanttMilepost. The converter map is static and shared by all instances. It can be
 * replaced through a static setter or built lazily from the parent's entries plus a modelMainId
 * link, and any later call reuses whichever map is present.
 */
package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttMilepost;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class ModelingGanttMilepostForm extends BaseAuthForm {

	@Override
	public Class<ModelingGanttMilepost> getModelClass() {
		return ModelingGanttMilepost.class;
	}

	/**
	 * 甘特图任务ID
	 */
	private String fdGanttId;

	/**
	 * 模块流程记录ID
	 * 
	 */
	private String fdModelRecordId;

	/**
	 * 名称
	 * 
	 */
	private String fdName;

	/**
	 * 位置类型
	 * 
	 */
	private String fdPositionType;

	/**
	 * 位置时间类型值
	 * 
	 */
	private Date fdPositionTimeVal;

	/**
	 * 显示图标值
	 * 
	 */
	private String fdShowIconValue;

	/**
	 * 描述
	 * 
	 */
	private String fdDescription;

	/**
	 * The map is shared by all instances. getToModelPropertyMap fills it on first use, unless
	 * setToModelPropertyMap has already stored one.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public String getFdGanttId() {
		return fdGanttId;
	}

	public void setFdGanttId(String fdGanttId) {
		this.fdGanttId = fdGanttId;
	}

	public String getFdModelRecordId() {
		return fdModelRecordId;
	}

	public void setFdModelRecordId(String fdModelRecordId) {
		this.fdModelRecordId = fdModelRecordId;
	}

	public java.lang.String getFdName() {
		return fdName;
	}

	public void setFdName(java.lang.String fdName) {
		this.fdName = fdName;
	}

	public java.lang.String getFdPositionType() {
		return fdPositionType;
	}

	public void setFdPositionType(java.lang.String fdPositionType) {
		this.fdPositionType = fdPositionType;
	}

	/**
	 * Unlike the other fields, the position value is a Date rather than a string.
	 */
	public Date getFdPositionTimeVal() {
		return fdPositionTimeVal;
	}

	public void setFdPositionTimeVal(Date fdPositionTimeVal) {
		this.fdPositionTimeVal = fdPositionTimeVal;
	}

	public java.lang.String getFdShowIconValue() {
		return fdShowIconValue;
	}

	public void setFdShowIconValue(java.lang.String fdShowIconValue) {
		this.fdShowIconValue = fdShowIconValue;
	}

	public java.lang.String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(java.lang.String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * Replaces the map for every instance of this form. Passing null makes the next call to
	 * getToModelPropertyMap rebuild it from the parent's entries.
	 */
	public static void setToModelPropertyMap(
			FormToModelPropertyMap toModelPropertyMap) {
		ModelingGanttMilepostForm.toModelPropertyMap = toModelPropertyMap;
	}

	private String modelMainId;

	public String getModelMainId() {
		return modelMainId;
	}

	public void setModelMainId(String modelMainId) {
		this.modelMainId = modelMainId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// All eight fields are set to null before the parent reset is invoked.
		this.fdGanttId = null;
		this.fdPositionType = null;
		this.fdName = null;
		this.fdPositionTimeVal = null;
		this.fdShowIconValue = null;
		this.fdDescription = null;
		this.modelMainId = null;
		this.fdModelRecordId = null;
		super.reset(mapping, request);
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// When no map is present, builds one from the parent's entries and links modelMainId to
		// modelMain as a ModelingAppModel.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("modelMainId",
					new FormConvertor_IDToModel("modelMain",
							ModelingAppModel.class));
		}

		return toModelPropertyMap;
	}
}
