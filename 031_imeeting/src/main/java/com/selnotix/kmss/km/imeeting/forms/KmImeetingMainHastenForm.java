package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

/**
 * Request to hasten the answers to a meeting; it is not stored as a model of its own.
 */
public class KmImeetingMainHastenForm extends ExtendForm {

	@Override
	public Class getModelClass() {
		return null;
	}
}
