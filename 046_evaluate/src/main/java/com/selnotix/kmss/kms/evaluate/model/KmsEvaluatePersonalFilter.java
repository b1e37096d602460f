/*
 * Describes a per-user time filter: Boolean flags named after the six counters, a document
 * subject, a time unit code, month and year start and end values, the creator, a department list,
 * and the list of KmsEvaluatePersonalCount results tied to it. The fields are plain state with no
 * checks between them, so a start value may exceed its end and flags may stay null. Unlike the
 * sibling models, its property map is built in a local variable and then published through a
 * volatile field, and it uses converter objects for the two lists.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluatePersonalFilterForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户维度 时间过滤器 对象
 */
public class KmsEvaluatePersonalFilter extends BaseModel {

	/**
	 * 阅读总量 : 所有文档的阅读量
	 */
	protected Boolean docReadCount;

	/**
	 * Boolean, not boolean, so the flag has three states: null when never set, true, or false.
	 * Callers that unbox it must handle null.
	 */
	public Boolean getDocReadCount() {
		return this.docReadCount;
	}

	public void setDocReadCount(Boolean docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * 评价次数 : 文档被评论的数量
	 */
	protected Boolean docIntroduceCount;

	public Boolean getDocIntroduceCount() {
		return this.docIntroduceCount;
	}

	public void setDocIntroduceCount(Boolean docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	/**
	 * 评价分数 : 所有文档累计得到评价分数
	 */
	protected Boolean docEvaluationCount;

	public Boolean getDocEvaluationCount() {
		return this.docEvaluationCount;
	}

	public void setDocEvaluationCount(Boolean docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	/**
	 * 创建时间
	 */
	protected Date fdCreateTime;

	public Date getFdCreateTime() {
		return this.fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * 更新时间
	 */
	protected Date fdAlterTime;

	public Date getFdAlterTime() {
		return this.fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	/**
	 * 文档名称 ：前端查询出来文档的标题
	 */
	protected String docSubject;

	public String getDocSubject() {
		return this.docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	/**
	 * 增加知识 : 创建的知识文档的数量
	 */
	protected Boolean docAddCount;

	public Boolean getDocAddCount() {
		return this.docAddCount;
	}

	public void setDocAddCount(Boolean docAddCount) {
		this.docAddCount = docAddCount;
	}

	/**
	 * 更新知识 ：修改的知识文档的数量
	 */
	protected Boolean docUpdateCount;

	public Boolean getDocUpdateCount() {
		return this.docUpdateCount;
	}

	public void setDocUpdateCount(Boolean docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	/**
	 * 删除知识 ：删除的知识文档的数量
	 */
	protected Boolean docDeleteCount;

	public Boolean getDocDeleteCount() {
		return this.docDeleteCount;
	}

	public void setDocDeleteCount(Boolean docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}
	/**
	 * 时间筛选模式
	 */
	protected Integer fdTimeUnit;

	/**
	 * Stored as given; the meaning of each value is decided by code that reads this filter, and
	 * none is checked here.
	 */
	public Integer getFdTimeUnit() {
		return this.fdTimeUnit;
	}

	public void setFdTimeUnit(Integer fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	/**
	 * 月度开始时间
	 */
	protected Long monthStartTime;

	/**
	 * Stored as a Long with no conversion, and nothing here relates it to the Date fields
	 * fdCreateTime and fdAlterTime.
	 */
	public Long getMonthStartTime() {
		return this.monthStartTime;
	}

	public void setMonthStartTime(Long monthStartTime) {
		this.monthStartTime = monthStartTime;
	}

	/**
	 * 月度结束时间
	 */
	protected Long monthEndTime;

	public Long getMonthEndTime() {
		return this.monthEndTime;
	}

	public void setMonthEndTime(Long monthEndTime) {
		this.monthEndTime = monthEndTime;
	}

	/**
	 * 年度开始时间
	 */
	protected Long yearStartTime;

	public Long getYearStartTime() {
		return this.yearStartTime;
	}

	public void setYearStartTime(Long yearStartTime) {
		this.yearStartTime = yearStartTime;
	}
	/**
	 * 年度截止时间
	 */
	protected Long yearEndTime;

	public Long getYearEndTime() {
		return this.yearEndTime;
	}

	public void setYearEndTime(Long yearEndTime) {
		this.yearEndTime = yearEndTime;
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
		return KmsEvaluatePersonalFilterForm.class;
	}

	/**
	 * 查询部门
	 */
	protected java.util.List allDepts = new ArrayList();

	/**
	 * Returns the live field, so adding to the list changes this filter; the initializer supplies
	 * an empty ArrayList, but the setter accepts null.
	 */
	public java.util.List getAllDepts() {
		return this.allDepts;
	}

	public void setAllDepts(java.util.List allDepts) {
		this.allDepts = allDepts;
	}

	/**
	 * 用户维度明细数据 : 关联KmsEvaluatePersonalCount
	 */
	protected java.util.List<KmsEvaluatePersonalCount> fdPersonalCountList = new ArrayList<KmsEvaluatePersonalCount>();

	/**
	 * Returns the live list; each entry's fdPersonalFilter back-reference is not set by this
	 * class.
	 */
	public java.util.List<KmsEvaluatePersonalCount> getFdPersonalCountList() {
		return this.fdPersonalCountList;
	}

	public void setFdPersonalCountList(java.util.List<KmsEvaluatePersonalCount> fdPersonalCountList) {
		this.fdPersonalCountList = fdPersonalCountList;
	}

	/**
	 * Because the field is volatile, a thread that sees a non-null value also sees the map fully
	 * filled by the builder below.
	 */
	private static volatile com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			com.selnotix.kmss.common.convertor.ModelToFormPropertyMap map = new com.selnotix.kmss.common.convertor.ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("fdCreator.fdId", "fdCreatorId");
			map.put("fdCreator.fdName", "fdCreatorName");
			map.put("allDepts", new ModelConvertor_ModelListToString("fdDeptIds:fdDeptNames", "fdId:fdName"));
			map.put("fdPersonalCountList", new ModelConvertor_ModelListToFormList("fdPersonalCountList"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
