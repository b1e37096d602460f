package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripAppkeyTypeForm;

/**
 * FsscCtripAppkeyType
 */
public class FsscCtripAppkeyType extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscCtripAppkeyTypeForm> getFormClass() {
		return FsscCtripAppkeyTypeForm.class;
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
