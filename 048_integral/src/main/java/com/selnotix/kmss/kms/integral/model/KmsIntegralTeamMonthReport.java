/*
 * A per-team monthly record holding a month value, a last-update time, and the score and riches
 * earned from knowledge, documents and other sources. It links to its owning team. For conversion
 * to KmsIntegralMonthReportForm, getToFormPropertyMap adds the team's id and name to the base
 * mappings. The team's id and name appear in the form as flat fields.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralMonthReportForm;

import java.util.Date;

public class KmsIntegralTeamMonthReport extends BaseModel {
	//月份
	protected Long fdMonth;
	//最后更新时间
	protected Date fdLastTime;
	//知识,提高知识力分数
	protected Long fdExpScore;	
	//文档，提高知识力分数
	protected Long fdDocScore;
	//其他，提高知识力分数
	protected Long fdOtherScore;
	//知识,获得知识币分数
	protected Long fdExpRiches;	
	//文档，获得知识币分数
	protected Long fdDocRiches;
	//其他，获得知识币分数
	protected Long fdOtherRiches;
	//隶属团队
	protected KmsIntegralTeam	fdTeam;	
	
	public Long getFdMonth() {
		return fdMonth;
	}

	public void setFdMonth(Long fdMonth) {
		this.fdMonth = fdMonth;
	}

	public Date getFdLastTime() {
		return fdLastTime;
	}

	public void setFdLastTime(Date fdLastTime) {
		this.fdLastTime = fdLastTime;
	}

	public Long getFdExpScore() {
		return fdExpScore;
	}

	public void setFdExpScore(Long fdExpScore) {
		this.fdExpScore = fdExpScore;
	}

	public Long getFdDocScore() {
		return fdDocScore;
	}

	public void setFdDocScore(Long fdDocScore) {
		this.fdDocScore = fdDocScore;
	}

	public Long getFdOtherScore() {
		return fdOtherScore;
	}

	public void setFdOtherScore(Long fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}

	public Long getFdExpRiches() {
		return fdExpRiches;
	}

	public void setFdExpRiches(Long fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}

	public Long getFdDocRiches() {
		return fdDocRiches;
	}

	public void setFdDocRiches(Long fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}

	public Long getFdOtherRiches() {
		return fdOtherRiches;
	}

	public void setFdOtherRiches(Long fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}

	public KmsIntegralTeam getFdTeam() {
		return fdTeam;
	}

	public void setFdTeam(KmsIntegralTeam fdTeam) {
		this.fdTeam = fdTeam;
	}

	/**
	 * Returns the shared month-report form class, not a team-specific form, so the form must
	 * declare fdTeamId and fdTeamName for the mappings below.
	 */
	public Class getFormClass() {
		return KmsIntegralMonthReportForm.class;
	}

	/**
	 * 取表单属性的方法，用于Model向Form的转化。
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built once on the first call and shared by all instances. It is kept separate
		// from other models' maps because each class declares its own private static field.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Dotted keys read a property of the linked team. For example, fdTeam.fdId is copied
			// into the form field fdTeamId.
			toFormPropertyMap.put("fdTeam.fdId", "fdTeamId");
			toFormPropertyMap.put("fdTeam.fdName", "fdTeamName");
		}
		return toFormPropertyMap;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

}
