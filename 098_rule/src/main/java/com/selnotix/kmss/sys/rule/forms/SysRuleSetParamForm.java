/*
 * Carries the web-layer fields of a rule parameter for SysRuleSetParam: name, type, two flag
 * strings, and the id and name of the owning rule set document. reset sets every field of its own
 * to null before calling the parent reset. getToModelPropertyMap adds one conversion entry so the
 * submitted document id is linked to a SysRuleSetDoc on the model.
 */
package com.selnotix.kmss.sys.rule.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysRuleSetParamForm extends ExtendForm {

	private String fdName;

	private String fdType;

	private String sysRuleSetDocId;

	private String sysRuleSetDocName;

	/**
	 * The flag is held as text rather than a Boolean, so an unset value is null after reset.
	 */
	private String isMulti;
	
	private String isEdit;

	public String getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(String isEdit) {
		this.isEdit = isEdit;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getSysRuleSetDocId() {
		return sysRuleSetDocId;
	}

	public void setSysRuleSetDocId(String sysRuleSetDocId) {
		this.sysRuleSetDocId = sysRuleSetDocId;
	}

	public String getSysRuleSetDocName() {
		return sysRuleSetDocName;
	}

	public void setSysRuleSetDocName(String sysRuleSetDocName) {
		this.sysRuleSetDocName = sysRuleSetDocName;
	}

	public String getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(String isMulti) {
		this.isMulti = isMulti;
	}

	@Override
	public Class getModelClass() {
		return SysRuleSetParam.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdType = null;
		sysRuleSetDocId = null;
		sysRuleSetDocName = null;
		isMulti = null;
		isEdit = null;
		super.reset(mapping, request);
	}

	/**
	 * Built on the first request and then kept for the life of the form; reset does not clear it.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's mappings are copied in first, and this form's own entry is put after
			// them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Only the id is registered; sysRuleSetDocName has no conversion entry of its own
			// here.
			toModelPropertyMap.put("sysRuleSetDocId",
					new FormConvertor_IDToModel("sysRuleSetDoc",
							SysRuleSetDoc.class));
		}
		return toModelPropertyMap;
	}
}
