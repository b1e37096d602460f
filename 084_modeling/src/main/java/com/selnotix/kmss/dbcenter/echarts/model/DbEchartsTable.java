/*
 * Persistent table record filed under a DbEchartsTemplate category, with a subject, owner keys, a
 * type and JSON code. getFormClass names DbEchartsTableForm, whose getModelClass names this class
 * back.
 */
package com.selnotix.kmss.dbcenter.echarts.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsTableForm;

/**
 * Dashboard table of the dbcenter module. fdCode holds the table's JSON configuration.
 */
public class DbEchartsTable extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String docSubject;

	private String fdKey;

	private String fdModelName;

	private String fdType;

	/**
	 * ChartUtil reads themes only from charts and chart sets, so that helper never consults this
	 * code.
	 */
	private String fdCode;

	/**
	 * Category node of the table in the template tree, held as a model reference rather than an
	 * id.
	 */
	private DbEchartsTemplate dbEchartsTemplate;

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

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public DbEchartsTemplate getDbEchartsTemplate() {
		return dbEchartsTemplate;
	}

	public void setDbEchartsTemplate(DbEchartsTemplate dbEchartsTemplate) {
		this.dbEchartsTemplate = dbEchartsTemplate;
	}

	@Override
	public Class getFormClass() {
		return DbEchartsTableForm.class;
	}
}
