package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * EopBasedataCompany
 */
public class EopBasedataCompany extends BaseModel {

	private static final long serialVersionUID = 1L;

	private EopBasedataCurrency fdAccountCurrency;

	private String fdDutyParagraph;

	private Boolean fdIsAvailable;

	private String fdName;

	private String fdCode;

	private EopBasedataCurrency fdBudgetCurrency;

	public EopBasedataCurrency getFdAccountCurrency() {
		return fdAccountCurrency;
	}

	public void setFdAccountCurrency(EopBasedataCurrency fdAccountCurrency) {
		this.fdAccountCurrency = fdAccountCurrency;
	}

	public String getFdDutyParagraph() {
		return fdDutyParagraph;
	}

	public void setFdDutyParagraph(String fdDutyParagraph) {
		this.fdDutyParagraph = fdDutyParagraph;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public EopBasedataCurrency getFdBudgetCurrency() {
		return fdBudgetCurrency;
	}

	public void setFdBudgetCurrency(EopBasedataCurrency fdBudgetCurrency) {
		this.fdBudgetCurrency = fdBudgetCurrency;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
