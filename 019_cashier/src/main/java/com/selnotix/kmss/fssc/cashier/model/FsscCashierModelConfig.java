package com.selnotix.kmss.fssc.cashier.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierModelConfigForm;

/**
 * FsscCashierModelConfig
 */
public class FsscCashierModelConfig extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscCashierModelConfigForm> getFormClass() {
		return FsscCashierModelConfigForm.class;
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
