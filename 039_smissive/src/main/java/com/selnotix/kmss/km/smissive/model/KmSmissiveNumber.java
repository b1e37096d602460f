package com.selnotix.kmss.km.smissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * A document number taken from a numbering rule (fdNumberId) and kept until the flow that took it
 * finishes.
 */
public class KmSmissiveNumber extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String fdNumberId;

	private String fdNumberValue;

	public String getFdNumberId() {
		return fdNumberId;
	}

	public void setFdNumberId(String fdNumberId) {
		this.fdNumberId = fdNumberId;
	}

	public String getFdNumberValue() {
		return fdNumberValue;
	}

	public void setFdNumberValue(String fdNumberValue) {
		this.fdNumberValue = fdNumberValue;
	}

	/** No form edits this record. */
	@Override
	public Class getFormClass() {
		return null;
	}
}
