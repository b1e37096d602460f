/*
 * Persistent model of a company: name, code, duty paragraph, availability flag, two currency
 * references, and three collections of people and organization elements. The collections start as
 * empty lists, so callers can add to them without a null check. EopBasedataAuthUtil joins these
 * collections and filters on fdIsAvailable to find the companies linked to a person. No form class
 * is bound, so getFormClass returns null.
 */
package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础数据：公司
 */
public class EopBasedataCompany extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * EopBasedataAuthUtil joins this list as staff, and membership counts for both
	 * getCompanyListAuth and isStaff.
	 */
	private List<SysOrgPerson> fdFinancialStaff = new ArrayList<SysOrgPerson>();

	/**
	 * Joined as manager; it counts for getCompanyListAuth but not for isStaff.
	 */
	private List<SysOrgPerson> fdFinancialManager = new ArrayList<SysOrgPerson>();

	/**
	 * Matched against the current user's auth org ids in getCompanyListAuthByOrg.
	 */
	private List<SysOrgElement> fdEkpOrg = new ArrayList<SysOrgElement>();

	private EopBasedataCurrency fdAccountCurrency;

	private String fdDutyParagraph;

	/**
	 * Every query in EopBasedataAuthUtil requires this to be true, so a company whose flag is
	 * false or null is never returned.
	 */
	private Boolean fdIsAvailable;

	private String fdName;

	private String fdCode;

	private EopBasedataCurrency fdBudgetCurrency;

	public List<SysOrgPerson> getFdFinancialStaff() {
		return fdFinancialStaff;
	}

	/**
	 * Replaces the list itself, so passing null removes the empty-list default.
	 */
	public void setFdFinancialStaff(List<SysOrgPerson> fdFinancialStaff) {
		this.fdFinancialStaff = fdFinancialStaff;
	}

	public List<SysOrgPerson> getFdFinancialManager() {
		return fdFinancialManager;
	}

	public void setFdFinancialManager(List<SysOrgPerson> fdFinancialManager) {
		this.fdFinancialManager = fdFinancialManager;
	}

	public List<SysOrgElement> getFdEkpOrg() {
		return fdEkpOrg;
	}

	public void setFdEkpOrg(List<SysOrgElement> fdEkpOrg) {
		this.fdEkpOrg = fdEkpOrg;
	}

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
