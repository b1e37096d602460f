/*
 * Form with one property, the search scope's model names, kept exactly as submitted and unsplit.
 */
package com.selnotix.kmss.sys.ftsearch.db.forms;

import com.selnotix.kmss.common.forms.BaseForm;

/**
 * 全文检索页的表单：检索范围的模块名（以分号分隔）
 */
public class SysFtearchBuilderForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	private String modelName;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
