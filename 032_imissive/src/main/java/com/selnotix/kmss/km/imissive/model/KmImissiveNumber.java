package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * A document number held back for reuse: fdNumberValue is "rule#flow#numberMainId" under the
 * numbering rule fdNumberId.
 */
public class KmImissiveNumber extends BaseCreateInfoModel {

	private String fdNumberId;

	public String getFdNumberId() {
		return fdNumberId;
	}

	public void setFdNumberId(String fdNumberId) {
		this.fdNumberId = fdNumberId;
	}

	private String fdNumberValue;

	public String getFdNumberValue() {
		return fdNumberValue;
	}

	public void setFdNumberValue(String fdNumberValue) {
		this.fdNumberValue = fdNumberValue;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
