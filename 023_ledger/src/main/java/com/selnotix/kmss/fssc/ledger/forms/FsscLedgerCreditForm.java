package com.selnotix.kmss.fssc.ledger.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerCredit;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscLedgerCredit
 */
public class FsscLedgerCreditForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscLedgerCredit> getModelClass() {
		return FsscLedgerCredit.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
