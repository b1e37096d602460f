/*
 * Gathers one person's statistics at four granularities (week, month, year and cumulative), each
 * held as a separate KmsEvaluatePersonalRank reference, along with creation and alteration times
 * and the creator. The class holds no counters of its own; totals come through the referenced rank
 * objects. Its property map flattens each rank reference into an id field and a name field for
 * KmsEvaluatePersonalDetailForm.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluatePersonalDetailForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 个人维度数据 对象
 * 仅仅与人员维度相关
 * 统计的范围仅限于人
 */
public class KmsEvaluatePersonalDetail extends BaseModel {

	/**
	 * 更新时间
	 */
	protected Date docAlterTime;

	public Date getDocAlterTime() {
		return this.docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 创建时间
	 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 数据统计
	 */
	protected KmsEvaluatePersonalRank docWeekCount;

	/**
	 * Null until a weekly rank is attached; the same holds for the month, year and cumulative
	 * getters.
	 */
	public KmsEvaluatePersonalRank getDocWeekCount() {
		return this.docWeekCount;
	}

	/**
	 * Stores the reference as given, so later changes to that rank object also show through this
	 * detail.
	 */
	public void setDocWeekCount(KmsEvaluatePersonalRank docWeekCount) {
		this.docWeekCount = docWeekCount;
	}

	/**
	 * 数据统计
	 */
	protected KmsEvaluatePersonalRank docMonthCount;

	public KmsEvaluatePersonalRank getDocMonthCount() {
		return this.docMonthCount;
	}

	public void setDocMonthCount(KmsEvaluatePersonalRank docMonthCount) {
		this.docMonthCount = docMonthCount;
	}

	/**
	 * 数据统计
	 */
	protected KmsEvaluatePersonalRank docYearCount;

	public KmsEvaluatePersonalRank getDocYearCount() {
		return this.docYearCount;
	}

	public void setDocYearCount(KmsEvaluatePersonalRank docYearCount) {
		this.docYearCount = docYearCount;
	}

	/**
	 * 数据统计
	 */
	protected KmsEvaluatePersonalRank docCumulativeCount;

	public KmsEvaluatePersonalRank getDocCumulativeCount() {
		return this.docCumulativeCount;
	}

	public void setDocCumulativeCount(KmsEvaluatePersonalRank docCumulativeCount) {
		this.docCumulativeCount = docCumulativeCount;
	}
	/**
	 * 文档创建者 : 关联系统的组织元素
	 */
	protected SysOrgElement fdCreator;

	public SysOrgElement getFdCreator() {
		return this.fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Class getFormClass() {
		return KmsEvaluatePersonalDetailForm.class;
	}

	private static com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docWeekCount.fdId", "docWeekCountId");
			toFormPropertyMap.put("docWeekCount.docReadCount", "docWeekCountName");
			toFormPropertyMap.put("docMonthCount.fdId", "docMonthCountId");
			toFormPropertyMap.put("docMonthCount.docReadCount", "docMonthCountName");
			toFormPropertyMap.put("docYearCount.fdId", "docYearCountId");
			toFormPropertyMap.put("docYearCount.docReadCount", "docYearCountName");
			toFormPropertyMap.put("docCumulativeCount.fdId", "docCumulativeCountId");
			toFormPropertyMap.put("docCumulativeCount.docReadCount", "docCumulativeCountName");
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
		}
		return toFormPropertyMap;
	}

}
