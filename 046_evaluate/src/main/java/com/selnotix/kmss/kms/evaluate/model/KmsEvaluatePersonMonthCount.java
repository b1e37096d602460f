/*
 * Holds one person's knowledge statistics for a single day: a creator reference, the day stored
 * both as a Date and as an Integer, and six counters for reads, evaluations, introductions,
 * additions, updates and deletions. The counters start at zero and are only read or replaced
 * through their accessors; nothing here adds to them. getFormClass and getToFormPropertyMap pair
 * the row with KmsEvaluatePersonMonthCountForm and say which model paths feed which form fields.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluatePersonMonthCountForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 知识统计 人员维度 表 对象
 */
public class KmsEvaluatePersonMonthCount extends BaseModel {

	/**
	 * 创建时间 （天的日期）
	 */
	protected Date fdCreateTime;

	public Date getFdCreateTime() {
		return this.fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * 时间日期： 精确到天
	 */
	protected Integer docDate;

	/**
	 * docDate is a second record of the day beside fdCreateTime, and nothing here keeps the two in
	 * step, so setting one leaves the other unchanged.
	 */
	public Integer getDocDate() {
		return this.docDate;
	}

	public void setDocDate(Integer docDate) {
		this.docDate = docDate;
	}

	/**
	 * 阅读总量 : 所有文档的阅读量的总和
	 */
	protected Long docReadCount = Long.valueOf(0);

	/**
	 * Returns 0 on a fresh instance because of the field initializer, but returns null once a
	 * caller has passed null to the setter.
	 */
	public Long getDocReadCount() {
		return this.docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * 评价次数 : 所有文档的评价次数的综合
	 */
	protected Integer docEvaluationCount = Integer.valueOf(0);

	public Integer getDocEvaluationCount() {
		return this.docEvaluationCount;
	}

	public void setDocEvaluationCount(Integer docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	/**
	 * 评价分数 : 所有文档的评价分数的相加
	 */
	protected Integer docIntroduceCount = Integer.valueOf(0);

	public Integer getDocIntroduceCount() {
		return this.docIntroduceCount;
	}

	public void setDocIntroduceCount(Integer docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	/**
	 * 增加知识 : 增加的文档的个数
	 */
	protected Integer docAddCount = Integer.valueOf(0);

	public Integer getDocAddCount() {
		return this.docAddCount;
	}

	public void setDocAddCount(Integer docAddCount) {
		this.docAddCount = docAddCount;
	}

	/**
	 * 更新知识 ：更新的文档的个数
	 */
	protected Integer docUpdateCount = Integer.valueOf(0);

	public Integer getDocUpdateCount() {
		return this.docUpdateCount;
	}

	public void setDocUpdateCount(Integer docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	/**
	 * 删除知识 ：删除的文档的个数
	 */
	protected Integer docDeleteCount = Integer.valueOf(0);
	/**
	 * 文档创建者 : 关联系统的组织元素
	 */
	protected SysOrgElement fdCreator;

	public Integer getDocDeleteCount() {
		return this.docDeleteCount;
	}

	public void setDocDeleteCount(Integer docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	public SysOrgElement getFdCreator() {
		return this.fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Class getFormClass() {
		return KmsEvaluatePersonMonthCountForm.class;
	}

	/**
	 * Static, so every instance shares it; it stays null until the first call to
	 * getToFormPropertyMap builds it.
	 */
	private static com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new com.selnotix.kmss.common.convertor.ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
		}
		return toFormPropertyMap;
	}

}
