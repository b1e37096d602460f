package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanControlForm;

/**
 * FsscLoanControl
 */
public class FsscLoanControl extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscLoanControlForm> getFormClass() {
		return FsscLoanControlForm.class;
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
