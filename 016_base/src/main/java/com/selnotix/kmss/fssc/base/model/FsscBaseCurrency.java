/*
 * Holds one currency: a name in two fields, a code, a symbol, a country, a sort order, an
 * availability flag, and creator and editor audit fields. It is a flat record with plain accessors
 * and no form class. Exchange rates point to two of these records, one as the source currency and
 * one as the target currency.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 币种
 */
public class FsscBaseCurrency extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdNameEn;

	// 币种代码，如CNY
	private String fdChar;

	private String fdSymbol;

	private String fdCountry;

	/**
	 * This is a boxed Integer, so an unset order is null rather than zero, and sorting code that
	 * unboxes it has to deal with null.
	 */
	private Integer fdOrder;

	/**
	 * This is a boxed Boolean that may be null as well as true or false.
	 */
	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdNameEn() {
		return fdNameEn;
	}

	public void setFdNameEn(String fdNameEn) {
		this.fdNameEn = fdNameEn;
	}

	public String getFdChar() {
		return fdChar;
	}

	public void setFdChar(String fdChar) {
		this.fdChar = fdChar;
	}

	public String getFdSymbol() {
		return fdSymbol;
	}

	public void setFdSymbol(String fdSymbol) {
		this.fdSymbol = fdSymbol;
	}

	public String getFdCountry() {
		return fdCountry;
	}

	public void setFdCountry(String fdCountry) {
		this.fdCountry = fdCountry;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class getFormClass() {
		// No form class is named for this model.
		return null;
	}
}
