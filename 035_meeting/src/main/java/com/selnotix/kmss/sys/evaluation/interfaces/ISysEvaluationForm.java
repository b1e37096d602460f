package com.selnotix.kmss.sys.evaluation.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;

/**
 * Form side of ISysEvaluationModel.
 */
public interface ISysEvaluationForm extends IExtendForm {
}
