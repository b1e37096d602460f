/*
 * Holds per-document tallies of reads, recommendations and evaluations for one document subject,
 * linked to a KmsEvaluateDocFilter and to a log-context category. getFormClass names
 * KmsEvaluateDocCountForm as its form. getToFormPropertyMap flattens the filter and category
 * references into id and name fields for that form.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDocCountForm;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;

public class KmsEvaluateDocCount extends BaseModel{
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * Counters start at zero rather than null, so a new instance reads as no activity;
	 * docReadCount is a Long, while the other counters are Integer.
	 */
	protected Long docReadCount=0L;
	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	protected Integer docIntroduceCount=0;

	public Integer getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(Integer docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	protected Integer docEvaluationCount = 0;
	protected KmsLogContextCategory docCategory;
	protected KmsEvaluateDocFilter fdDocFilter;
	protected String fdModelId;//对应日志数据Id，存储用于排序

	/**
	 * Shared by all instances and built lazily on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public Integer getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(Integer docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	public KmsLogContextCategory getDocCategory() {
		return docCategory;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}
	
	public void setDocCategory(KmsLogContextCategory docCategory) {
		this.docCategory = docCategory;
	}

	public KmsEvaluateDocFilter getFdDocFilter() {
		return fdDocFilter;
	}

	public void setFdDocFilter(KmsEvaluateDocFilter fdDocFilter) {
		this.fdDocFilter = fdDocFilter;
	}

	@Override
    public Class getFormClass() {
		return KmsEvaluateDocCountForm.class;
	}

	@Override
    @SuppressWarnings("unchecked")
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// On top of the inherited entries, three entries are added: the filter contributes only
		// its fdId, while the category contributes both fdId and fdName.
		if(toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdDocFilter.fdId","fdDocFilterId");
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");

		}
		return toFormPropertyMap;
	}
	

}
