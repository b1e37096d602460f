/*
 * Describes one document's detail row: its subject, its creation and alteration times, the id of
 * the matching log record, and four single-valued links to KmsEvaluateDocRank tallies for the
 * week, month, year and cumulative periods. getFormClass pairs it with KmsEvaluateDocDetailForm.
 * getToFormPropertyMap tells the form layer which nested rank properties to expose as flat fields.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDocDetailForm;

import java.util.Date;

public class KmsEvaluateDocDetail extends BaseModel {
	protected String fdModelId;//对应日志数据Id，存储用于排序
	protected String docSubject;
	protected Date docCreateTime;
	protected Date docAlterTime;
	/**
	 * Each of the four rank links starts null and stays null until its setter is called, so a
	 * detail can exist without any period tallies attached.
	 */
	protected KmsEvaluateDocRank  docWeekCount;// 文档详情表和周统计关联单值
	protected KmsEvaluateDocRank  docMonthCount;// 文档详情表和月统计关联单值
	protected KmsEvaluateDocRank  docYearCount;// 文档详情表和年统计关联单值
	protected KmsEvaluateDocRank  docCumulativeCount;// 文档详情表和累加统计关联单值

	/**
	 * Static, so the mapping is built once on first use and then shared by every detail instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public KmsEvaluateDocRank getDocWeekCount() {
		return docWeekCount;
	}

	public void setDocWeekCount(KmsEvaluateDocRank docWeekCount) {
		this.docWeekCount = docWeekCount;
	}

	public KmsEvaluateDocRank getDocMonthCount() {
		return docMonthCount;
	}

	public void setDocMonthCount(KmsEvaluateDocRank docMonthCount) {
		this.docMonthCount = docMonthCount;
	}

	public KmsEvaluateDocRank getDocYearCount() {
		return docYearCount;
	}

	public void setDocYearCount(KmsEvaluateDocRank docYearCount) {
		this.docYearCount = docYearCount;
	}

	public KmsEvaluateDocRank getDocCumulativeCount() {
		return docCumulativeCount;
	}

	public void setDocCumulativeCount(KmsEvaluateDocRank docCumulativeCount) {
		this.docCumulativeCount = docCumulativeCount;
	}

	@Override
    public Class getFormClass() {
		return KmsEvaluateDocDetailForm.class;
	}

	@Override
    @SuppressWarnings("unchecked")
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The first call copies the inherited entries before adding the rank entries; later calls
		// return the same map untouched. docCumulativeCount gets no entry here, so only the week,
		// month and year ranks are flattened for the form by this map.
		if(toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The week, month and year ranks are each flattened into an Id field and a Name field
			// on the form; the Name field takes the rank's read count.
			toFormPropertyMap.put("docWeekCount.fdId","docWeekCountId");
			toFormPropertyMap.put("docWeekCount.docReadCount","docWeekCountName");
			toFormPropertyMap.put("docMonthCount.fdId","docMonthCountId");
			toFormPropertyMap.put("docMonthCount.docReadCount","docMonthCountName");
			toFormPropertyMap.put("docYearCount.fdId","docYearCountId");
			toFormPropertyMap.put("docYearCount.docReadCount","docYearCountName");
		}
		return toFormPropertyMap;
	}
	
}
