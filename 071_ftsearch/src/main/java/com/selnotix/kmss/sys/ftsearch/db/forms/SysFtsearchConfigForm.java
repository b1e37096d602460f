/*
 * Form bean holding one string, the full-text search model name, with a plain getter and setter.
 */
package com.selnotix.kmss.sys.ftsearch.db.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class SysFtsearchConfigForm extends BaseForm {
	private String ftSearchModelName = null;

	/**
	 * @return 返回 ftSearchModelName。
	 */
	public String getFtSearchModelName() {
		return ftSearchModelName;
	}

	/**
	 * @param ftSearchModelName
	 *            要设置的 ftSearchModelName。
	 */
	public void setFtSearchModelName(String ftSearchModelName) {
		this.ftSearchModelName = ftSearchModelName;
	}
}
