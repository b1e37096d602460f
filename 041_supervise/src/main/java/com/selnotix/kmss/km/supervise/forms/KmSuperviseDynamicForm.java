/*
 * Carries a supervision dynamic's type, plus the id and model name of the document that produced
 * it, and names KmSuperviseDynamic as its model class.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 督办动态 Form
 */
public class KmSuperviseDynamicForm extends ExtendForm {

	/**
	 * 动态类型
	 */
	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 产生动态的文档ID
	 */
	private String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 产生动态的文档模型名
	 */
	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clearing these three fields before the parent reset stops a form instance from keeping
		// values from an earlier fill when a request leaves them out.
		fdType = null;
		fdModelId = null;
		fdModelName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<KmSuperviseDynamic> getModelClass() {
		return KmSuperviseDynamic.class;
	}
}
