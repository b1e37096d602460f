/*
 * Holds question-and-answer counts for one department (topics started, replies, solve rate and
 * best answers), linked to the KmsEvaluateAskDeptFilter it was produced under. The model pairs
 * with KmsEvaluateAskDeptCountForm, and its static model-to-form map exposes the department's ID
 * and name and the filter's ID as flat form properties.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskDeptCountForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class KmsEvaluateAskDeptCount extends BaseModel {
	/**
	 * 部门统计
	 */
	
	// 所属部门
	protected SysOrgElement fdDept;

	/**
	 * fdDept is the only department reference; it is null until set, while the counters below
	 * start at 0 and the solve rate at 0f.
	 */
	public SysOrgElement getFdDept() {
		return fdDept;
	}

	public void setFdDept(SysOrgElement fdDept) {
		this.fdDept = fdDept;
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
	// 部门统计筛选配置
	protected KmsEvaluateAskDeptFilter fdAskDeptFilter;

	
	public KmsEvaluateAskDeptFilter getFdAskDeptFilter() {
		return fdAskDeptFilter;
	}

	public void setFdAskDeptFilter(KmsEvaluateAskDeptFilter fdAskDeptFilter) {
		this.fdAskDeptFilter = fdAskDeptFilter;
	}


	


	// 在页面获取form的类型
	@Override
	public Class getFormClass() {
		return KmsEvaluateAskDeptCountForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Created on the first call and kept statically for all instances. Besides the parent's
	 * entries it maps fdDept.fdId to fdDeptId, fdDept.fdName to fdDeptName and
	 * fdAskDeptFilter.fdId to fdAskDeptFilterId.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdDept.fdId","fdDeptId");
			toFormPropertyMap.put("fdDept.fdName","fdDeptName");
			toFormPropertyMap.put("fdAskDeptFilter.fdId","fdAskDeptFilterId");
			
		}
		return toFormPropertyMap;
	}

}
