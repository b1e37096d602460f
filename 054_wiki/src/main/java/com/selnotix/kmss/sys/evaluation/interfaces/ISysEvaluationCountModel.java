package com.selnotix.kmss.sys.evaluation.interfaces;

/**
 * Model side of the evaluation count; the Integer may be null before any count is set.
 */
public interface ISysEvaluationCountModel extends ISysEvaluationModel {

	public Integer getDocEvalCount();

	public void setDocEvalCount(Integer docEvalCount);
}
