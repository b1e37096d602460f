package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseSpecialItemForm;

/**
 * FsscBaseSpecialItem
 */
public class FsscBaseSpecialItem extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscBaseSpecialItemForm> getFormClass() {
		return FsscBaseSpecialItemForm.class;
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
