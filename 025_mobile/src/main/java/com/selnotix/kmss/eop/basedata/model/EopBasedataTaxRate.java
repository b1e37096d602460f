/*
 * A tax rate in the base data: the rate as a Double, an availability flag and the companies it
 * applies to, held as plain properties on BaseModel.
 */
package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.ArrayList;
import java.util.List;

/**
 * EopBasedataTaxRate
 */
public class EopBasedataTaxRate extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so a new rate holds zero companies and can be added to at once;
	 * setFdCompanyList swaps in the given list itself rather than a copy of it.
	 */
	private List<EopBasedataCompany> fdCompanyList = new ArrayList<EopBasedataCompany>();

	private Double fdRate;

	private Boolean fdIsAvailable;

	public List<EopBasedataCompany> getFdCompanyList() {
		return fdCompanyList;
	}

	public void setFdCompanyList(List<EopBasedataCompany> fdCompanyList) {
		this.fdCompanyList = fdCompanyList;
	}

	public Double getFdRate() {
		return fdRate;
	}

	public void setFdRate(Double fdRate) {
		this.fdRate = fdRate;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	@Override
	public Class getFormClass() {
		// Returns null, so no form class is bound to this model.
		return null;
	}
}
