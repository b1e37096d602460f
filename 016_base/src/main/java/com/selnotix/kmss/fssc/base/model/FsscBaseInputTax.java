package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseInputTaxForm;

/**
 * FsscBaseInputTax
 */
public class FsscBaseInputTax extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscBaseInputTaxForm> getFormClass() {
		return FsscBaseInputTaxForm.class;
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
