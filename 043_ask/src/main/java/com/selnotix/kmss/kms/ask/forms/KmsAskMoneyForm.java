/*
 * Carries the three point amounts of the KmsAskMoney model between a web request and that model,
 * as plain strings. The form does no numeric parsing itself, and its converter map adds nothing
 * beyond what the parent form supplies.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.ask.model.KmsAskMoney;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsAskMoneyForm extends ExtendForm {

	// 免费积分
	protected String fdMoneyFree = null;

	public String getFdMoneyFree() {
		return fdMoneyFree;
	}

	public void setFdMoneyFree(String fdMoneyFree) {
		this.fdMoneyFree = fdMoneyFree;
	}

	// 最佳积分
	protected String fdMoneyWin = null;

	public String getFdMoneyWin() {
		return fdMoneyWin;
	}

	public void setFdMoneyWin(String fdMoneyWin) {
		this.fdMoneyWin = fdMoneyWin;
	}

	// 消耗积分
	protected String fdMoneySpend = null;

	public String getFdMoneySpend() {
		return fdMoneySpend;
	}

	public void setFdMoneySpend(String fdMoneySpend) {
		this.fdMoneySpend = fdMoneySpend;
	}

	/**
	 * Nulls the three amounts before the parent reset, so a reused form does not keep amounts from
	 * an earlier request.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
			fdMoneyFree = null;
			fdMoneyWin = null;
			fdMoneySpend = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsAskMoney.class;
	}

	/**
	 * Static, so the copied map is built once and shared by every instance of this form class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Unlike the sibling forms, this adds no converters of its own. The map is just a copy of the
	 * parent's entries, made on the first call and then cached.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}


}
