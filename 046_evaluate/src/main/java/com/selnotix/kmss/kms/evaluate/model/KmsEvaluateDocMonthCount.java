/*
 * Holds one document's activity tally: read, evaluation, recommendation and update counts, plus
 * two flags that mark creation and deletion in the current month. It is keyed to a log record id,
 * the record's creation time and a day value used for ordering. getFormClass names
 * KmsEvaluateDocMonthCountForm. Its property map adds nothing to the inherited one.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDocMonthCountForm;

import java.util.Date;

public class KmsEvaluateDocMonthCount extends BaseModel{
	protected String fdModelId;//对应日志数据Id，存储用于排序
	protected Date fdCreateTime;//日志创建时间
	protected Integer docDate;//日志创建所在的日期(日),用于排序

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Integer getDocDate() {
		return docDate;
	}

	public void setDocDate(Integer docDate) {
		this.docDate = docDate;
	}

	/**
	 * Counters default to zero, with docReadCount a Long and the rest Integer, so a fresh tally
	 * reads as no activity instead of null.
	 */
	protected Long docReadCount=0L;
	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	protected Integer docEvaluationCount = 0;
	public Integer getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(Integer docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	protected Integer docIntroduceCount=0;

	public Integer getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(Integer docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	protected Integer docUpdateCount=0;
	public Integer getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(Integer docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	/**
	 * Both flags default to false rather than null, so a tally whose flags were never set counts
	 * as neither created nor deleted in the current month.
	 */
	protected Boolean isNowMonthCreate=false;

	public Boolean getIsNowMonthCreate() {
		return isNowMonthCreate;
	}

	public void setIsNowMonthCreate(Boolean isNowMonthCreate) {
		this.isNowMonthCreate = isNowMonthCreate;
	}

	protected Boolean isNowMonthDelete=false;
	private static ModelToFormPropertyMap toFormPropertyMap;

	public Boolean getIsNowMonthDelete() {
		return isNowMonthDelete;
	}

	public void setIsNowMonthDelete(Boolean isNowMonthDelete) {
		this.isNowMonthDelete = isNowMonthDelete;
	}


	@Override
    public Class getFormClass() {
		return KmsEvaluateDocMonthCountForm.class;
	}

	@Override
    @SuppressWarnings("unchecked")
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Copies only the inherited entries, once, into the static map that all instances then
		// share.
		if(toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

}
