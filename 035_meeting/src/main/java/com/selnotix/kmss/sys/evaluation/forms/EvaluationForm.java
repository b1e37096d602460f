package com.selnotix.kmss.sys.evaluation.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;

/**
 * Evaluation sub-form carried by the form of an evaluable document; it has no model of its own.
 */
public class EvaluationForm extends BaseCoreInnerForm {

	@Override
	public Class getModelClass() {
		return null;
	}
}
