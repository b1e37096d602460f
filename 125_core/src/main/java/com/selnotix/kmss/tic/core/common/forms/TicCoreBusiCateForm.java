/*
 * Form of a business category that adds application type and environment id, both as text, to the
 * inherited category form. reset clears the two before the parent reset, and getModelClass pairs
 * the form with TicCoreBusiCate.
 */
package com.selnotix.kmss.tic.core.common.forms;

import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 业务分类 Form
 */
public class TicCoreBusiCateForm extends SysSimpleCategoryAuthTmpForm {

	// 应用类型
	private String fdAppType;

	// 运行环境ID
	private String fdEnviromentId;

	public String getFdAppType() {
		return fdAppType;
	}

	public void setFdAppType(String fdAppType) {
		this.fdAppType = fdAppType;
	}

	public String getFdEnviromentId() {
		return fdEnviromentId;
	}

	public void setFdEnviromentId(String fdEnviromentId) {
		this.fdEnviromentId = fdEnviromentId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdAppType = null;
		fdEnviromentId = null;
		super.reset(mapping, request);
	}

	/**
	 * TicCoreBusiCate returns this class from getFormClass, so the two name each other.
	 */
	@Override
	public Class getModelClass() {
		return TicCoreBusiCate.class;
	}
}
