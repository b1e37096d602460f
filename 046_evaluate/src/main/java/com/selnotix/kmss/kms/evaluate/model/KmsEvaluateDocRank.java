/*
 * Holds the read, evaluation and recommendation counts that KmsEvaluateDocDetail links to for each
 * period. getFormClass pairs it with KmsEvaluateDocRankForm, and its property map only repeats the
 * inherited entries.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDocRankForm;

public class KmsEvaluateDocRank extends BaseModel{
	/**
	 * Counts start at zero; this Long is the value KmsEvaluateDocDetail maps into its week, month
	 * and year Name fields.
	 */
	protected Long docReadCount=0L;//阅读

	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	protected Integer docEvaluationCount=0;
	public Integer getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(Integer docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	protected Integer docIntroduceCount=0;//推荐
	private static ModelToFormPropertyMap toFormPropertyMap;

	public Integer getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(Integer docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	@Override
    public Class getFormClass() {
		return KmsEvaluateDocRankForm.class;
	}

	@Override
    @SuppressWarnings("unchecked")
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call and then shared by all instances through the static field.
		if(toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
	
}
