/*
 * Holds question-and-answer statistics for one log category: topics started, replies, solve rate
 * and best answers, tied to the KmsEvaluateAskCFilter configuration it belongs to. The model pairs
 * with KmsEvaluateAskCCountForm, and its static model-to-form map flattens the category and filter
 * references into plain ID and name properties.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskCCountForm;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;

/**
 * The counters start at 0 and the solve rate at 0f, so a fresh instance reports zero rather than
 * null until a setter overwrites them; the setters accept null.
 */
public class KmsEvaluateAskCCount extends BaseModel {
	/**
	 * 问答部统计
	 */

	// 问答部分类
	protected com.selnotix.kmss.kms.log.model.KmsLogContextCategory docCategory;

	public KmsLogContextCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(KmsLogContextCategory docCategory) {
		this.docCategory = docCategory;
	}

	// 发起主题数
	protected Integer fdTopicCount = 0;

	public Integer getFdTopicCount() {
		return fdTopicCount;
	}

	public void setFdTopicCount(Integer fdTopicCount) {
		this.fdTopicCount = fdTopicCount;
	}

	// 回复数
	protected Integer fdPostCount = 0;

	public Integer getFdPostCount() {
		return fdPostCount;
	}

	public void setFdPostCount(Integer fdPostCount) {
		this.fdPostCount = fdPostCount;
	}

	// 解决率
	protected Float fdSolveRate = 0f;

	public Float getFdSolveRate() {
		return fdSolveRate;
	}

	public void setFdSolveRate(Float fdSolveRate) {
		this.fdSolveRate = fdSolveRate;
	}

	
	//最佳答案数
	public Integer fdBestAnswerCount = 0;

	public Integer getFdBestAnswerCount() {
		return fdBestAnswerCount;
	}

	public void setFdBestAnswerCount(Integer fdBestAnswerCount) {
		this.fdBestAnswerCount = fdBestAnswerCount;
	}
	
	/**
	 * 所属统计部分配置
	 */
	// 问答统计筛选配置
	protected KmsEvaluateAskCFilter fdAskCFilter;

	public KmsEvaluateAskCFilter getFdAskCFilter() {
		return fdAskCFilter;
	}

	public void setFdAskCFilter(KmsEvaluateAskCFilter fdAskCFilter) {
		this.fdAskCFilter = fdAskCFilter;
	}

	// 在页面获取form的类型
	@Override
	public Class getFormClass() {
		// Names KmsEvaluateAskCCountForm as the form class paired with this model.
		return KmsEvaluateAskCCountForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built on the first call and shared statically. After the parent's entries, fdAskCFilter.fdId
	 * maps to fdAskCFilterId, and docCategory.fdId and docCategory.fdName map to docCategoryId and
	 * docCategoryName; for example, a category whose fdName is "Sales" shows up on the form as
	 * docCategoryName "Sales".
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdAskCFilter.fdId", "fdAskCFilterId");

			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");

		}
		return toFormPropertyMap;
	}

}
