/*
 * Abstract base form holding the setting name and model name shared by import and export setting
 * forms.
 */
package com.selnotix.kmss.sys.transport.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 导入、导出设置的表单基类
 */
public abstract class ConfigForm extends ExtendForm {

	private String fdName;

	private String fdModelName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears both fields before the parent reset so a reused form instance does not keep
		// values from a previous request.
		fdName = null;
		fdModelName = null;
		super.reset(mapping, request);
	}
}
