package com.selnotix.kmss.fssc.mobile.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.mobile.forms.FsscMobileLinkDetailForm;

/**
 * FsscMobileLinkDetail
 */
public class FsscMobileLinkDetail extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscMobileLinkDetailForm> getFormClass() {
		return FsscMobileLinkDetailForm.class;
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
