package com.selnotix.kmss.fssc.cashier.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierPaymentForm;

/**
 * FsscCashierPayment
 */
public class FsscCashierPayment extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscCashierPaymentForm> getFormClass() {
		return FsscCashierPaymentForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
