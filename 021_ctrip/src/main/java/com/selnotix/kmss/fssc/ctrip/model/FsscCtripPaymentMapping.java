/*
 * Model of a payment mapping record with no fields of its own. It names
 * FsscCtripPaymentMappingForm as its form class, and it builds its model-to-form property map
 * once, on the first request, by copying the base model's map. Later calls get that same shared
 * map.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripPaymentMappingForm;

/**
 * FsscCtripPaymentMapping
 */
public class FsscCtripPaymentMapping extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscCtripPaymentMappingForm> getFormClass() {
		return FsscCtripPaymentMappingForm.class;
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
