package com.selnotix.kmss.fssc.ledger.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerCreditForm;

/**
 * FsscLedgerCredit
 */
public class FsscLedgerCredit extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscLedgerCreditForm> getFormClass() {
		return FsscLedgerCreditForm.class;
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
