/*
 * Persistent chart record filed under a DbEchartsTemplate category. getFormClass names
 * DbEchartsChartForm, whose getModelClass names this class back. DbEchartsChartInfo and ChartUtil
 * read fdCode as JSON.
 */
package com.selnotix.kmss.dbcenter.echarts.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsChartForm;

/**
 * Dashboard chart of the dbcenter module. fdKey and fdModelName name the record it belongs to (a modeling application), fdCode holds the chart's JSON configuration.
 */
public class DbEchartsChart extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String docSubject;

	private String fdKey;

	private String fdModelName;

	private String fdType;

	private String fdConfigType;

	/**
	 * Read as a JSON object only when its trimmed text starts with "{"; otherwise
	 * DbEchartsChartInfo.getConfig and ChartUtil's theme lookup both yield null.
	 */
	private String fdCode;

	/**
	 * Category node in the DbEchartsTemplate tree that this chart is filed under.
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

	public String getFdConfigType() {
		return fdConfigType;
	}

	public void setFdConfigType(String fdConfigType) {
		this.fdConfigType = fdConfigType;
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
		return DbEchartsChartForm.class;
	}
}
