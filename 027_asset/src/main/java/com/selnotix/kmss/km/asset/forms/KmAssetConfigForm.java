/*
 * Form bean that carries one code rule string for the asset configuration, with a plain getter and
 * setter and no default.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class KmAssetConfigForm extends BaseForm {

	protected String codeRule = null;

	/**
	 * @return 返回 codeRule
	 */
	public String getCodeRule() {
		return codeRule;
	}

	/**
	 * @param codeRule
	 *            要设置的 codeRule
	 */
	public void setCodeRule(String codeRule) {
		this.codeRule = codeRule;
	}

}
