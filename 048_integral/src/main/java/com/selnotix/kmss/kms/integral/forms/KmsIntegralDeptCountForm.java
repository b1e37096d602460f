/*
 * Carries a department's integral tallies as strings between the request and KmsIntegralDeptCount:
 * score and riches totals, each split into doc, exp and other parts, plus the department and a
 * department filter. reset nulls all of them before the parent's reset. getToModelPropertyMap
 * builds one static map on first call, copying the parent's entries and adding two convertors that
 * resolve fdDeptId to a SysOrgElement stored as fdDept and fdDeptFilterId to a
 * KmsIntegralDeptFilter stored as fdDeptFilter.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralDeptCount;
import com.selnotix.kmss.kms.integral.model.KmsIntegralDeptFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralDeptCountForm extends ExtendForm {

	/**
	 * Scores arrive as strings; nothing in this form parses them or checks that fdTotalScore
	 * matches the sum of the doc, exp and other scores.
	 */
	protected String fdTotalScore = null;
	
	public String getFdTotalScore() {
		return fdTotalScore;
	}

	public void setFdTotalScore(String fdTotalScore) {
		this.fdTotalScore = fdTotalScore;
	}

	protected String fdDocScore = null;

	public String getFdDocScore() {
		return fdDocScore;
	}

	public void setFdDocScore(String fdDocScore) {
		this.fdDocScore = fdDocScore;
	}

	protected String fdExpScore = null;

	public String getFdExpScore() {
		return fdExpScore;
	}

	public void setFdExpScore(String fdExpScore) {
		this.fdExpScore = fdExpScore;
	}

	protected String fdOtherScore = null;

	public String getFdOtherScore() {
		return fdOtherScore;
	}

	public void setFdOtherScore(String fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}

	/**
	 * The riches fields mirror the score fields one for one: a total plus doc, exp and other
	 * parts, all unparsed strings.
	 */
	protected String fdTotalRiches = null;

	public String getFdTotalRiches() {
		return fdTotalRiches;
	}

	public void setFdTotalRiches(String fdTotalRiches) {
		this.fdTotalRiches = fdTotalRiches;
	}

	protected String fdDocRiches = null;

	public String getFdDocRiches() {
		return fdDocRiches;
	}

	public void setFdDocRiches(String fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}

	protected String fdExpRiches = null;

	public String getFdExpRiches() {
		return fdExpRiches;
	}

	public void setFdExpRiches(String fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}

	protected String fdOtherRiches = null;

	public String getFdOtherRiches() {
		return fdOtherRiches;
	}

	public void setFdOtherRiches(String fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}
	
	protected String fdDeptId = null;

	public String getFdDeptId() {
		return fdDeptId;
	}

	public void setFdDeptId(String fdDeptId) {
		this.fdDeptId = fdDeptId;
	}

	/**
	 * fdDeptName has no convertor entry; of the two department fields only fdDeptId is resolved
	 * into the fdDept model property.
	 */
	protected String fdDeptName = null;

	public String getFdDeptName() {
		return fdDeptName;
	}

	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
	}
	
	protected String fdDeptFilterId = null;

	public String getFdDeptFilterId() {
		return fdDeptFilterId;
	}

	public void setFdDeptFilterId(String fdDeptFilterId) {
		this.fdDeptFilterId = fdDeptFilterId;
	}

	/**
	 * Every own field is nulled before super.reset so an absent request parameter cannot leave a
	 * stale value behind.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		this.fdDeptFilterId = null;
		this.fdTotalScore = null;
		this.fdDocScore = null;
		this.fdExpScore = null;
		this.fdOtherScore = null;
		this.fdTotalRiches = null;
		this.fdDocRiches = null;
		this.fdExpRiches = null;
		this.fdOtherRiches = null;
		
		this.fdDeptId = null;
		this.fdDeptName = null;
		
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralDeptCount.class;
	}

	/**
	 * Built once and shared by every instance because it is static.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdDeptId",
					new FormConvertor_IDToModel("fdDept",
							SysOrgElement.class));
			toModelPropertyMap.put("fdDeptFilterId",
					new FormConvertor_IDToModel("fdDeptFilter",
							KmsIntegralDeptFilter.class));
		}
		return toModelPropertyMap;
	}
}
