/*
 * Persistent record for a group of DbEchartsChart entries shown together, filed under a
 * DbEchartsTemplate category, and paired with DbEchartsChartSetForm through getFormClass.
 * ChartUtil.getChartSettingTheme reads the theme key from its fdCode.
 */
package com.selnotix.kmss.dbcenter.echarts.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsChartSetForm;
import java.util.List;

/**
 * Dashboard chart set of the dbcenter module: several charts shown together. fdCode holds the set's JSON configuration.
 */
public class DbEchartsChartSet extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String docSubject;

	private String fdKey;

	private String fdModelName;

	/**
	 * Parsed for a theme only when the trimmed text starts with "{"; any other text yields no
	 * theme.
	 */
	private String fdCode;

	/**
	 * Charts in this set, held as model references rather than ids.
	 */
	private List<DbEchartsChart> fdChartList;

	/**
	 * Category node of the set in the template tree.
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

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public List<DbEchartsChart> getFdChartList() {
		return fdChartList;
	}

	public void setFdChartList(List<DbEchartsChart> fdChartList) {
		this.fdChartList = fdChartList;
	}

	public DbEchartsTemplate getDbEchartsTemplate() {
		return dbEchartsTemplate;
	}

	public void setDbEchartsTemplate(DbEchartsTemplate dbEchartsTemplate) {
		this.dbEchartsTemplate = dbEchartsTemplate;
	}

	@Override
	public Class getFormClass() {
		return DbEchartsChartSetForm.class;
	}
}
