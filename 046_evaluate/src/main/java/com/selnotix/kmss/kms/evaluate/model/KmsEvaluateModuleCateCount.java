/*
 * Holds activity counts for one knowledge category: reads, evaluations, recommendations,
 * additions, deletions and updates, linked to the KmsEvaluateModuleCateFilter it belongs to.
 * getFormClass names KmsEvaluateModuleCateCountForm. getToFormPropertyMap exposes the filter's id
 * and the category's id and name to that form.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateModuleCateCountForm;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;

public class KmsEvaluateModuleCateCount extends BaseModel{
	//基础属性
	protected KmsLogContextCategory docCategory;//对应知识分类
	/**
	 * All six counters start at zero; only docReadCount is a Long, so code that combines these
	 * counts works with two widths.
	 */
	protected Long docReadCount=0L;//阅读
	protected Integer docEvaluationCount=0;//评论
	protected Integer docIntroduceCount=0;//点赞
	protected Integer docAddCount=0;//新增
	protected Integer docDeleteCount=0;//删除
	protected Integer docUpdateCount=0;//修改
	/**
	 * Starts null and stays null until setFdModuleCateFilter is called.
	 */
	protected KmsEvaluateModuleCateFilter fdModuleCateFilter;

	public KmsEvaluateModuleCateFilter getFdModuleCateFilter() {
		return fdModuleCateFilter;
	}

	/**
	 * Static and built lazily, so one mapping object serves every instance of this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public void setFdModuleCateFilter(KmsEvaluateModuleCateFilter fdModuleCateFilter) {
		this.fdModuleCateFilter = fdModuleCateFilter;
	}

	public KmsLogContextCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(KmsLogContextCategory docCategory) {
		this.docCategory = docCategory;
	}

	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	public Integer getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(Integer docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	public Integer getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(Integer docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	public Integer getDocAddCount() {
		return docAddCount;
	}

	public void setDocAddCount(Integer docAddCount) {
		this.docAddCount = docAddCount;
	}

	public Integer getDocDeleteCount() {
		return docDeleteCount;
	}

	public void setDocDeleteCount(Integer docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	public Integer getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(Integer docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	@Override
    public Class getFormClass() {
		return KmsEvaluateModuleCateCountForm.class;
	}

	@Override
    @SuppressWarnings("unchecked")
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The first call copies the inherited entries and then adds the filter id and the category
		// id and name; later calls return that same map.
		if(toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdModuleCateFilter.fdId","fdModuleCateFilterId");
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
		}
		return toFormPropertyMap;
	}

}
