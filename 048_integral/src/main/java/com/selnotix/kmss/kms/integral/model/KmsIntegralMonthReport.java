/*
 * Stores one person's monthly statistics: experience, document and other scores and riches, the
 * month, and the last time the row was updated. It pairs with KmsIntegralMonthReportForm, and the
 * property map turns the owning person into id and name form fields.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralMonthReportForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 月度统计
 */
public class KmsIntegralMonthReport extends BaseModel {

	/**
	 * 月份，格式：201901
	 */
	protected Long fdMonth;

	public Long getFdMonth() {
		return this.fdMonth;
	}

	public void setFdMonth(Long fdMonth) {
		this.fdMonth = fdMonth;
	}

	/**
	 * 上次更新时间
	 */
	protected Date fdLastTime;

	public Date getFdLastTime() {
		return this.fdLastTime;
	}

	public void setFdLastTime(Date fdLastTime) {
		this.fdLastTime = fdLastTime;
	}

	/**
	 * 经验积分
	 */
	protected Long fdExpScore;

	public Long getFdExpScore() {
		return this.fdExpScore;
	}

	public void setFdExpScore(Long fdExpScore) {
		this.fdExpScore = fdExpScore;
	}

	/**
	 * 文档积分
	 */
	protected Long fdDocScore;

	public Long getFdDocScore() {
		return this.fdDocScore;
	}

	public void setFdDocScore(Long fdDocScore) {
		this.fdDocScore = fdDocScore;
	}

	/**
	 * 其他积分
	 */
	protected Long fdOtherScore;

	public Long getFdOtherScore() {
		return this.fdOtherScore;
	}

	public void setFdOtherScore(Long fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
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
	 * 所属人
	 */
	protected SysOrgElement fdPerson;

	public SysOrgElement getFdPerson() {
		return this.fdPerson;
	}

	public void setFdPerson(SysOrgElement fdPerson) {
		this.fdPerson = fdPerson;
	}

	@Override
	public Class getFormClass() {
		return KmsIntegralMonthReportForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Created once and shared through a static field. Copying the parent's mappings first
		// keeps the inherited properties, then the person reference is flattened to its id and
		// name.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdPerson.fdId", "fdPersonId");
			toFormPropertyMap.put("fdPerson.fdName", "fdPersonName");
		}
		return toFormPropertyMap;
	}
}
