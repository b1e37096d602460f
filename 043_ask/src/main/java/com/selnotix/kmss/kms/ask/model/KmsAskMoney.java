/*
 * Models one person's point balance in three parts: free points, points won and points spent. Its
 * form mapping adds nothing to the base class mappings, so the person reference is not mapped to
 * form fields here.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.ask.forms.KmsAskMoneyForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class KmsAskMoney extends BaseModel {
	/**
	 * 积分人员
	 */
	protected SysOrgElement person = null;

	public SysOrgElement getPerson() {
		return person;
	}

	public void setPerson(SysOrgElement person) {
		this.person = person;
	}

	/**
	 * 免费积分
	 */
	protected Integer fdMoneyFree;

	public Integer getFdMoneyFree() {
		return this.fdMoneyFree;
	}

	public void setFdMoneyFree(Integer fdMoneyFree) {
		this.fdMoneyFree = fdMoneyFree;
	}

	/**
	 * 中奖积分
	 */
	protected Integer fdMoneyWin;

	public Integer getFdMoneyWin() {
		return this.fdMoneyWin;
	}

	public void setFdMoneyWin(Integer fdMoneyWin) {
		this.fdMoneyWin = fdMoneyWin;
	}

	/**
	 * 已花积分
	 */
	protected Integer fdMoneySpend;

	public Integer getFdMoneySpend() {
		return this.fdMoneySpend;
	}

	public void setFdMoneySpend(Integer fdMoneySpend) {
		this.fdMoneySpend = fdMoneySpend;
	}

	public Class getFormClass() {
		return KmsAskMoneyForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once and cached in a static field shared by all instances.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
