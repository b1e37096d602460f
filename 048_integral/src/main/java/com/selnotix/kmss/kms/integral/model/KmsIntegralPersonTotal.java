/*
 * Holds one person's ranking row: a link to the person, links to four detail records for the week,
 * the month, the year and all time, and the time of the last update. getToFormPropertyMap tells
 * the model-to-form converter how to flatten each link into form fields. The person becomes its id
 * and name, and each period detail becomes its id alone.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonTotalForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 个人积分汇总（排行榜）：每人一条，关联周、月、年及总计的积分明细
 */
public class KmsIntegralPersonTotal extends BaseModel {

	/**
	 * 更新时间
	 */
	protected Date fdUpdateTime;

	public Date getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	/**
	 * 用户
	 */
	protected SysOrgElement fdPerson;

	public SysOrgElement getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgElement fdPerson) {
		this.fdPerson = fdPerson;
	}

	/**
	 * 周积分
	 */
	protected KmsIntegralPersonWeekRDetail fdWeek;

	public KmsIntegralPersonWeekRDetail getFdWeek() {
		return fdWeek;
	}

	public void setFdWeek(KmsIntegralPersonWeekRDetail fdWeek) {
		this.fdWeek = fdWeek;
	}

	/**
	 * 月积分
	 */
	protected KmsIntegralPersonMonthRDetail fdMonth;

	public KmsIntegralPersonMonthRDetail getFdMonth() {
		return fdMonth;
	}

	public void setFdMonth(KmsIntegralPersonMonthRDetail fdMonth) {
		this.fdMonth = fdMonth;
	}

	/**
	 * 年积分
	 */
	protected KmsIntegralPersonYearRDetail fdYear;

	public KmsIntegralPersonYearRDetail getFdYear() {
		return fdYear;
	}

	public void setFdYear(KmsIntegralPersonYearRDetail fdYear) {
		this.fdYear = fdYear;
	}

	/**
	 * 总积分
	 */
	protected KmsIntegralPersonTotalRDetail fdTotal;

	public KmsIntegralPersonTotalRDetail getFdTotal() {
		return fdTotal;
	}

	public void setFdTotal(KmsIntegralPersonTotalRDetail fdTotal) {
		this.fdTotal = fdTotal;
	}

	/**
	 * 等级（由总积分算出，只用于显示，不保存）
	 */
	protected String gradeLevel;

	public String getGradeLevel() {
		return gradeLevel;
	}

	public void setGradeLevel(String gradeLevel) {
		this.gradeLevel = gradeLevel;
	}

	@Override
	public Class getFormClass() {
		return KmsIntegralPersonTotalForm.class;
	}

	/**
	 * Built on the first call to getToFormPropertyMap and then shared by every instance, since the
	 * mapping does not depend on any one row.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The base mappings are copied first so that the entries below are added to them
			// rather than taking their place.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdPerson.fdId", "fdPersonId");
			toFormPropertyMap.put("fdPerson.fdName", "fdPersonName");
			// Only the id of each period detail reaches the form, not its scores.
			toFormPropertyMap.put("fdWeek.fdId", "fdWeekId");
			toFormPropertyMap.put("fdMonth.fdId", "fdMonthId");
			toFormPropertyMap.put("fdYear.fdId", "fdYearId");
			toFormPropertyMap.put("fdTotal.fdId", "fdTotalId");
		}
		return toFormPropertyMap;
	}
}
