package com.selnotix.kmss.fssc.fee.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.fee.forms.FsscFeeMainForm;

/**
 * FsscFeeMain
 */
public class FsscFeeMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscFeeMainForm> getFormClass() {
		return FsscFeeMainForm.class;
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
