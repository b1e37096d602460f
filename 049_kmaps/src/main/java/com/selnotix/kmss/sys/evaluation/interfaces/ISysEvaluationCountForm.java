package com.selnotix.kmss.sys.evaluation.interfaces;

/**
 * Form side of ISysEvaluationCountModel: the count as the form's text.
 */
public interface ISysEvaluationCountForm extends ISysEvaluationForm {

	public String getDocEvalCount();

	public void setDocEvalCount(String docEvalCount);
}
