/*
 * Holds one department's integral totals as a persistent model. It has a total, document, exp and
 * other score, and the same four kinds of riches, each a Long that starts at 0. It points to its
 * department and to the KmsIntegralDeptFilter it belongs to. Its property map copies the
 * department's id and name and the filter's id into flat form fields.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralDeptCountForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 部门积分合计
 */
public class KmsIntegralDeptCount extends BaseModel {
	/**
	 * 总积分
	 */
	protected Long fdTotalScore = 0L;

	/**
	 * The total is stored on its own; nothing in this class adds the doc, exp and other scores
	 * into it. Whoever writes the parts must also update the total if the two are meant to agree.
	 */
	public Long getFdTotalScore() {
		return fdTotalScore;
	}

	public void setFdTotalScore(Long fdTotalScore) {
		this.fdTotalScore = fdTotalScore;
	}
	//文档模块分数
	protected Long fdDocScore = 0L;

	public Long getFdDocScore() {
		return fdDocScore;
	}

	public void setFdDocScore(Long fdDocScore) {
		this.fdDocScore = fdDocScore;
	}
	//知识地图分数
	protected Long fdExpScore = 0L;

	public Long getFdExpScore() {
		return fdExpScore;
	}

	public void setFdExpScore(Long fdExpScore) {
		this.fdExpScore = fdExpScore;
	}
	//其他模块积分
	protected Long fdOtherScore = 0L;

	public Long getFdOtherScore() {
		return fdOtherScore;
	}

	public void setFdOtherScore(Long fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}

	/**
	 * 总财富
	 */
	protected Long fdTotalRiches = 0L;

	public Long getFdTotalRiches() {
		return fdTotalRiches;
	}

	public void setFdTotalRiches(Long fdTotalRiches) {
		this.fdTotalRiches = fdTotalRiches;
	}
	//文档模块财富
	protected Long fdDocRiches = 0L;

	public Long getFdDocRiches() {
		return fdDocRiches;
	}

	public void setFdDocRiches(Long fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}
	//知识地图财富
	protected Long fdExpRiches = 0L;

	public Long getFdExpRiches() {
		return fdExpRiches;
	}

	public void setFdExpRiches(Long fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}
	//其他模块财富
	protected Long fdOtherRiches = 0L;

	public Long getFdOtherRiches() {
		return fdOtherRiches;
	}

	public void setFdOtherRiches(Long fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}

	/**
	 * 部门对象
	 */
	protected SysOrgElement fdDept;

	/**
	 * Null until it is set; the property map reads fdDept.fdId and fdDept.fdName from it.
	 */
	public SysOrgElement getFdDept() {
		return fdDept;
	}

	public void setFdDept(SysOrgElement fdDept) {
		this.fdDept = fdDept;
	}

	@Override
	public Class getFormClass() {
		return KmsIntegralDeptCountForm.class;
	}

	/**
	 * 过滤器
	 */
	protected KmsIntegralDeptFilter fdDeptFilter;

	public KmsIntegralDeptFilter getFdDeptFilter() {
		return fdDeptFilter;
	}

	/**
	 * Setting the filter here does not add this count to the filter's fdDeptCountList, because
	 * each side of the link is set separately.
	 */
	public void setFdDeptFilter(KmsIntegralDeptFilter fdDeptFilter) {
		this.fdDeptFilter = fdDeptFilter;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdDept.fdId", "fdDeptId");
			toFormPropertyMap.put("fdDept.fdName", "fdDeptName");
			toFormPropertyMap.put("fdDeptFilter.fdId", "fdDeptFilterId");
		}
		return toFormPropertyMap;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;
}
