/*
 * Form carrying a repair request for table information: a check type string and the array of
 * selected scope items, both restored to defaults whenever the form is reset.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.model.form;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 修复表信息表单类
 */
public class ModelingDbcheckerForm extends BaseForm {

	private static final long serialVersionUID = 6814830317787404627L;

	private String fdCheckType; // 修复类型，默认 1
	private String[] fdCheckScope; // 选中项

	public String getFdCheckType() {
		return fdCheckType;
	}

	public void setFdCheckType(String fdCheckType) {
		this.fdCheckType = fdCheckType;
	}

	public String[] getFdCheckScope() {
		return fdCheckScope;
	}

	public void setFdCheckScope(String[] fdCheckScope) {
		this.fdCheckScope = fdCheckScope;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Type falls back to "1" and the scope to null, so a request that omits them does not keep
		// values from an earlier submission.
		this.fdCheckType = "1";
		this.fdCheckScope = null;
		super.reset(mapping, request);
	}
}
