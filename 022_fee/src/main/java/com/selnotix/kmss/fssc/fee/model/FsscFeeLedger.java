/*
 * Carries a single standard-money amount as a nullable Double and names no form class for
 * conversion.
 */
package com.selnotix.kmss.fssc.fee.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * FsscFeeLedger
 */
public class FsscFeeLedger extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Double fdStandardMoney;

	public Double getFdStandardMoney() {
		return fdStandardMoney;
	}

	public void setFdStandardMoney(Double fdStandardMoney) {
		this.fdStandardMoney = fdStandardMoney;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
