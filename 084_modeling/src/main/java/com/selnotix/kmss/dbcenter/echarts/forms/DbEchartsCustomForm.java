/*
 * String-typed web form for DbEchartsCustom. getModelClass here and the model's getFormClass name
 * each other, and the four fields match the model's one to one.
 */
package com.selnotix.kmss.dbcenter.echarts.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsCustom;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of a dbcenter custom dashboard; fdKey is the id of the modeling application it belongs to.
 */
public class DbEchartsCustomForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String docSubject;

	private String fdKey;

	private String fdModelName;

	private String fdCode;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each field is set to null first and the parent reset runs after, so no earlier value
		// survives the reset.
		docSubject = null;
		fdKey = null;
		fdModelName = null;
		fdCode = null;
		super.reset(mapping, request);
	}

	/**
	 * Returns the model class this form is converted to and from.
	 */
	@Override
	public Class getModelClass() {
		return DbEchartsCustom.class;
	}
}
