/*
 * Carries the request fields of the data source edit screen as Strings, one for each property of
 * CompDbcp, which getModelClass names as the model this form maps to. reset nulls all seven fields
 * and only then runs the superclass reset.
 */
package com.selnotix.kmss.component.dbop.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 外部数据源表单；密码为空表示不修改
 */
public class CompDbcpForm extends ExtendForm {

	private String fdName;

	private String fdType;

	private String fdDriver;

	private String fdUrl;

	private String fdUsername;

	private String fdPassword;

	private String fdDescription;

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

	public String getFdDriver() {
		return fdDriver;
	}

	public void setFdDriver(String fdDriver) {
		this.fdDriver = fdDriver;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdUsername() {
		return fdUsername;
	}

	public void setFdUsername(String fdUsername) {
		this.fdUsername = fdUsername;
	}

	public String getFdPassword() {
		return fdPassword;
	}

	public void setFdPassword(String fdPassword) {
		this.fdPassword = fdPassword;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * Nulls each field before the superclass reset runs. A field added to this form must also be
	 * nulled here, or its value can persist into the next use of the form.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdType = null;
		fdDriver = null;
		fdUrl = null;
		fdUsername = null;
		fdPassword = null;
		fdDescription = null;
		super.reset(mapping, request);
	}

	/**
	 * Pairs with CompDbcp.getFormClass, which names this form in return.
	 */
	@Override
	public Class getModelClass() {
		return CompDbcp.class;
	}
}
