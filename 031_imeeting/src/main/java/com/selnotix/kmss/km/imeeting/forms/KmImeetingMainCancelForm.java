package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

/**
 * Request to cancel a meeting; it is not stored as a model of its own.
 */
public class KmImeetingMainCancelForm extends ExtendForm {

	@Override
	public Class getModelClass() {
		return null;
	}
}
