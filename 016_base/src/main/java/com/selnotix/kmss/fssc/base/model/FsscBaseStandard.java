/*
 * Holds one expense-standard record: a money amount tied to a standard scheme, plus the creator
 * and creation time. Unlike its sibling models it keeps no alteror fields, and it overrides no
 * property map.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 费用标准
 */
public class FsscBaseStandard extends BaseModel {

	private static final long serialVersionUID = 1L;

	private FsscBaseStandardScheme fdScheme;

	/**
	 * The amount is a boxed Double, so it may be null, and nothing here checks its range or sign.
	 */
	private Double fdMoney;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	public FsscBaseStandardScheme getFdScheme() {
		return fdScheme;
	}

	public void setFdScheme(FsscBaseStandardScheme fdScheme) {
		this.fdScheme = fdScheme;
	}

	public Double getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(Double fdMoney) {
		this.fdMoney = fdMoney;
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

	/**
	 * Returns null, so this class names no form type for the form conversion to use.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
