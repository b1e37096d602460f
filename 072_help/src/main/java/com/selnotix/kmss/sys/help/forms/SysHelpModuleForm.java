/*
 * Carries one help module definition between the web layer and SysHelpModule: a name, a module
 * path and an on/off flag. It adds no conversion rules of its own, so its shared map is a copy of
 * the inherited one.
 */
package com.selnotix.kmss.sys.help.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.help.model.SysHelpModule;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysHelpModuleForm extends ExtendForm {

	private static final long serialVersionUID = -5686231635222172910L;

	private static volatile FormToModelPropertyMap toModelPropertyMap = null;

	private String fdName;

	private String fdModulePath;

	/**
	 * 是否开启对特殊版的支持,否则不支持
	 */
	private Boolean fdIsOpen;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		this.fdName = null;

		this.fdModulePath = null;

		// The flag is a Boolean, so after reset it stays null rather than false unless the next
		// fill sets it.
		this.fdIsOpen = null;

		super.reset(mapping, request);
	}

	@Override
	public Class<SysHelpModule> getModelClass() {
		return SysHelpModule.class;
	}

	/**
	 * Built once per class like the other help forms. It copies ExtendForm's entries and adds
	 * none, so only the inherited rules apply to fdName, fdModulePath and fdIsOpen.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			SysHelpModuleForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModulePath() {
		return fdModulePath;
	}

	public void setFdModulePath(String fdModulePath) {
		this.fdModulePath = fdModulePath;
	}

	public Boolean getFdIsOpen() {
		return fdIsOpen;
	}

	public void setFdIsOpen(Boolean fdIsOpen) {
		this.fdIsOpen = fdIsOpen;
	}
}
