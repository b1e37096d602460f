/*
 * Form for one parameter-mapping row of a check template, holding the parameter id, index, field
 * id and field name as strings that reset clears. It names SysIassisterPm as its model. Its
 * to-model map converts paramId into a SysRuleSetParam set on the model's param property.
 */
package com.selnotix.kmss.sys.iassister.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.iassister.model.SysIassisterPm;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 映射参数表单（检查模板的明细行）
 */
@SuppressWarnings("serial")
public class SysIassisterPmForm extends ExtendForm {

	/**
	 * Shared by all instances and null until the first getToModelPropertyMap call.
	 */
	private static volatile FormToModelPropertyMap toModelMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelMap == null) {
			// Works on the map object the parent returns, without copying it here, and adds the
			// paramId entry to it.
			FormToModelPropertyMap toModelMap = super.getToModelPropertyMap();
			// The reverse of the model's "param.fdId" to paramId entry: the id text becomes a
			// SysRuleSetParam on param.
			toModelMap.put("paramId",
					new FormConvertor_IDToModel("param", SysRuleSetParam.class));
			SysIassisterPmForm.toModelMap = toModelMap;
		}
		return toModelMap;
	}

	@Override
	public Class getModelClass() {
		return SysIassisterPm.class;
	}

	private String paramId;

	/**
	 * Text here, while the model's docIndex is an Integer.
	 */
	private String docIndex;

	private String fieldId;

	private String fieldName;

	/**
	 * Clears the four fields before the parent resets its own.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		paramId = null;
		docIndex = null;
		fieldId = null;
		fieldName = null;
		super.reset(mapping, request);
	}

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
