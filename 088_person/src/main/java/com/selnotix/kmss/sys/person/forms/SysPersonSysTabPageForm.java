/*
 * Form bean for one tab page of the custom personal centre, carrying a name and a config string
 * and bound to the SysPersonSysTabPage model. A category form keeps a list of these and clears it
 * on reset.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabPage;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 自定义个人中心-页签
 * 
 */
public class SysPersonSysTabPageForm extends ExtendForm {

	private String fdName;

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	private String fdConfig;

	public String getFdConfig() {
		return this.fdConfig;
	}

	public void setFdConfig(String fdConfig) {
		this.fdConfig = fdConfig;
	}

	@Override
	public Class<?> getModelClass() {
		return SysPersonSysTabPage.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears the base form state first, then both page fields, so a reused form starts with
		// null name and config.
		super.reset(mapping, request);
		this.fdName = null;
		this.fdConfig = null;
	}
}
