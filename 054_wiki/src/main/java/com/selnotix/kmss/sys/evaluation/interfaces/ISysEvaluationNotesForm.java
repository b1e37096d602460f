package com.selnotix.kmss.sys.evaluation.interfaces;

/**
 * Form side of ISysEvaluationNotesModel.
 */
public interface ISysEvaluationNotesForm extends ISysEvaluationForm {
}
