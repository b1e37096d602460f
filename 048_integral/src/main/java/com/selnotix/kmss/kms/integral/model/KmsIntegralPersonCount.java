/*
 * Holds one set of counted totals under a filter. Scores and riches are each split into document,
 * experience and other parts plus a total, and the creator and the filter are kept with them. It
 * pairs with KmsIntegralPersonCountForm, and its property map flattens the creator to id and name
 * and the filter to its id only.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonCountForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class KmsIntegralPersonCount extends BaseModel {

	/**
	 * 总分
	 */
	protected Long fdTotalScore;

	public Long getFdTotalScore() {
		return this.fdTotalScore;
	}

	public void setFdTotalScore(Long fdTotalScore) {
		this.fdTotalScore = fdTotalScore;
	}

	/**
	 * 文档分
	 */
	protected Long fdDocScore;

	public Long getFdDocScore() {
		return this.fdDocScore;
	}

	public void setFdDocScore(Long fdDocScore) {
		this.fdDocScore = fdDocScore;
	}

	/**
	 * 经验分
	 */
	protected Long fdExpScore;

	public Long getFdExpScore() {
		return this.fdExpScore;
	}

	public void setFdExpScore(Long fdExpScore) {
		this.fdExpScore = fdExpScore;
	}
	
	/**
	 * 其他分
	 */
	protected Long fdOtherScore;
	
	public Long getFdOtherScore() {
		return this.fdOtherScore;
	}
	
	public void setFdOtherScore(Long fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}
	
	/**
	 * 总财富
	 */
	protected Long fdTotalRiches;
	
	public Long getFdTotalRiches() {
		return this.fdTotalRiches;
	}
	
	public void setFdTotalRiches(Long fdTotalRiches) {
		this.fdTotalRiches = fdTotalRiches;
	}
	
	/**
	 * 文档财富
	 */
	protected Long fdDocRiches;
	
	public Long getFdDocRiches() {
		return this.fdDocRiches;
	}
	
	public void setFdDocRiches(Long fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}
	
	/**
	 * 经验财富
	 */
	protected Long fdExpRiches;
	
	public Long getFdExpRiches() {
		return this.fdExpRiches;
	}
	
	public void setFdExpRiches(Long fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}
	
	/**
	 * 其他财富
	 */
	protected Long fdOtherRiches;
	
	public Long getFdOtherRiches() {
		return this.fdOtherRiches;
	}
	
	public void setFdOtherRiches(Long fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}
	
	/**
	 * 创建人
	 */
	protected SysOrgElement fdCreator;

	public SysOrgElement getFdCreator() {
		return this.fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}
	
	/**
	 * 统计过滤器
	 */
	protected KmsIntegralPersonFilter fdPersonalFilter;
	
	public KmsIntegralPersonFilter getFdPersonalFilter() {
		return this.fdPersonalFilter;
	}
	
	public void setFdPersonalFilter(KmsIntegralPersonFilter fdPersonalFilter) {
		this.fdPersonalFilter = fdPersonalFilter;
	}
	
	@Override
	public Class getFormClass() {
		return KmsIntegralPersonCountForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once into a static field shared by all instances. It copies the parent's mappings
		// first so the inherited properties still convert.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			toFormPropertyMap.put("fdPersonalFilter.fdId", "fdPersonalFilterId");
		}
		return toFormPropertyMap;
	}
}
