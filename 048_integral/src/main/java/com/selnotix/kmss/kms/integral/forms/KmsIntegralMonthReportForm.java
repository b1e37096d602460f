/*
 * Holds one monthly score report as text: the month, the time of the last count, experience,
 * document and other scores and riches, and the person's id and name. reset nulls every field
 * before the superclass reset, and getModelClass pairs the form with KmsIntegralMonthReport.
 * getToModelPropertyMap adds a single convertor, for the person id, to the superclass entries, in
 * a static map built on first use.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralMonthReport;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 积分月报表单
 * 
 */
public class KmsIntegralMonthReportForm extends ExtendForm {
	/**
	 * 统计月份
	 */
	protected String fdMonth = null;
	/**
	 * The month is kept as raw text; this form checks neither its format nor its range.
	 */
	public String getFdMonth() {
		return this.fdMonth;
	}
	public void setFdMonth(String fdMonth) {
		this.fdMonth = fdMonth;
	}
	/**
	 * 统计时间
	 */
	protected String fdLastTime = null;
	public String getFdLastTime() {
		return this.fdLastTime;
	}
	public void setFdLastTime(String fdLastTime) {
		this.fdLastTime = fdLastTime;
	}
	/**
	 * 经验
	 */
	protected String fdExpScore = null;
	public String getFdExpScore() {
		return this.fdExpScore;
	}
	public void setFdExpScore(String fdExpScore) {
		this.fdExpScore = fdExpScore;
	}
	/**
	 * 文档积分
	 */
	protected String fdDocScore = null;
	public String getFdDocScore() {
		return this.fdDocScore;
	}
	public void setFdDocScore(String fdDocScore) {
		this.fdDocScore = fdDocScore;
	}
	/**
	 * 其他
	 */
	protected String fdOtherScore = null;
	public String getFdOtherScore() {
		return this.fdOtherScore;
	}
	public void setFdOtherScore(String fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}
	/**
	 * 经验财富
	 */
	protected String fdExpRiches = null;
	public String getFdExpRiches() {
		return this.fdExpRiches;
	}
	public void setFdExpRiches(String fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}
	/**
	 * 文档财富
	 */
	protected String fdDocRiches = null;
	public String getFdDocRiches() {
		return this.fdDocRiches;
	}
	public void setFdDocRiches(String fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}
	/**
	 * 其他财富
	 */
	protected String fdOtherRiches = null;
	public String getFdOtherRiches() {
		return this.fdOtherRiches;
	}
	public void setFdOtherRiches(String fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}
	/**
	 * 用户
	 */
	protected String fdPersonId = null;
	/**
	 * Only the id is given a convertor (model property fdPerson, type SysOrgElement); fdPersonName
	 * has no entry of its own in getToModelPropertyMap.
	 */
	public String getFdPersonId() {
		return this.fdPersonId;
	}
	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}
	/**
	 * 用户
	 */
	protected String fdPersonName = null;
	public String getFdPersonName() {
		return this.fdPersonName;
	}
	public void setFdPersonName(String fdPersonName) {
		this.fdPersonName = fdPersonName;
	}
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field goes back to null so that values from an earlier use of this form instance
		// do not remain; this form has no row lists to renew.
		fdMonth = null;
		fdLastTime = null;
		fdExpScore = null;
		fdDocScore = null;
		fdOtherScore = null;
		fdExpRiches = null;
		fdDocRiches = null;
		fdOtherRiches = null;
		fdPersonId = null;
		fdPersonName = null;
		super.reset(mapping, request);
	}
	public Class getModelClass() {
		return KmsIntegralMonthReport.class;
	}

	/**
	 * Static, so one map serves every instance; it stays null until getToModelPropertyMap is first
	 * called.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built only on the first call, starting from the superclass entries, and the
		// same map is returned afterwards.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("fdPersonId", new FormConvertor_IDToModel(
					"fdPerson", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

}
