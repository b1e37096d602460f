package com.selnotix.kmss.sys.modeling.common.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * The licence key (cd key) last recorded for a modeling application, kept to notice keys changed outside the licence checks.
 */
public class ModelingCdKeyMapping extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String fdApplicationId;

	private String fdCdKey;

	public String getFdApplicationId() {
		return fdApplicationId;
	}

	public void setFdApplicationId(String fdApplicationId) {
		this.fdApplicationId = fdApplicationId;
	}

	public String getFdCdKey() {
		return fdCdKey;
	}

	public void setFdCdKey(String fdCdKey) {
		this.fdCdKey = fdCdKey;
	}

	/**
	 * Written by the licence checks only, never through a form.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
