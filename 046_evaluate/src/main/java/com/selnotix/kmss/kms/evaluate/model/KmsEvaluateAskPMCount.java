/*
 * Holds question-and-answer counts for one creator, at a creation time and an integer docDate:
 * topics started, replies and best answers. getFormClass returns null, so no form is paired, while
 * the static model-to-form map still flattens the creator reference into ID and name properties.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class KmsEvaluateAskPMCount extends BaseModel {
	/**
	 * 问答部统计
	 */
	
	//创建时间
	protected java.util.Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
    
    /**
     * Kept as an Integer separate from docCreateTime and null until set; nothing here fills it
     * from the date.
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
	
	// 创建人
	protected SysOrgElement fdCreator;

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}


	// 在页面获取form的类型
	@Override
	public Class getFormClass() {
		// Returns null, so no form class is paired with this model.
		return null;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built once and shared statically; it adds fdCreator.fdId as fdCreatorId and fdCreator.fdName
	 * as fdCreatorName on top of the parent's entries.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			
			toFormPropertyMap.put("fdCreator.fdId","fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName","fdCreatorName");
			
		}
		return toFormPropertyMap;
	}

}
