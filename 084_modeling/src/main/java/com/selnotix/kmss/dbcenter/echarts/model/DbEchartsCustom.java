/*
 * Persistent custom dashboard record with a subject, owner keys and fdCode text. Unlike the chart,
 * chart set and table models, it holds no template category. getFormClass names
 * DbEchartsCustomForm, which names this class back.
 */
package com.selnotix.kmss.dbcenter.echarts.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsCustomForm;

/**
 * Custom dashboard of the dbcenter module.
 */
public class DbEchartsCustom extends BaseCreateInfoModel {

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

	/**
	 * Ties this model to DbEchartsCustomForm for conversion between the two.
	 */
	@Override
	public Class getFormClass() {
		return DbEchartsCustomForm.class;
	}
}
