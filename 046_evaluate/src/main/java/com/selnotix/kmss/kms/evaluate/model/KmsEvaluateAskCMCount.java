/*
 * Holds question-and-answer counts for one log category, tied to a creation time and an integer
 * docDate: topics started, replies and best answers. Unlike KmsEvaluateAskCCount it has no solve
 * rate and no filter reference, getFormClass returns null, and its model-to-form map adds nothing
 * to the parent's entries.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;

import java.util.Date;

public class KmsEvaluateAskCMCount extends BaseModel {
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

	//创建时间
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
    
    /**
     * Stored separately from docCreateTime as an Integer and left null until set; no code here
     * derives one from the other.
     */
    protected Integer docDate;



	public Integer getDocDate() {
		return docDate;
	}

	public void setDocDate(Integer docDate) {
		this.docDate = docDate;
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



	
	//最佳答案数
	public Integer fdBestAnswerCount = 0;

	public Integer getFdBestAnswerCount() {
		return fdBestAnswerCount;
	}

	public void setFdBestAnswerCount(Integer fdBestAnswerCount) {
		this.fdBestAnswerCount = fdBestAnswerCount;
	}


	// 在页面获取form的类型
	@Override
	public Class getFormClass() {
		// Returns null, so no form class is paired with this model.
		return null;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built once and shared statically; docCategory gets no flattened ID or name entry here.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			
		}
		return toFormPropertyMap;
	}

}
