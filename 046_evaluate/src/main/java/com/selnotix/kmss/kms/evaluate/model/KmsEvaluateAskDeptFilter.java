/*
 * Holds one saved question-statistics job grouped by department. It keeps the year or month range
 * and period unit, the departments to count, and the result rows, one KmsEvaluateAskDeptCount per
 * counted object. Both lists start as empty ArrayLists rather than null, so callers can use them
 * before any setter runs. getFormClass and getToFormPropertyMap link the model to
 * KmsEvaluateAskDeptFilterForm: the mapping flattens the creator and the department list into
 * plain form fields and turns each result row into its own form.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskDeptFilterForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 问答部门统计 时间过滤器 对象：按所选部门统计提问、跟帖及解决率
 */
public class KmsEvaluateAskDeptFilter extends BaseModel {

	/*年份筛选*/
	protected Long yearStartTime;
	protected Long yearEndTime;

	/*月份筛选*/
	protected Long monthStartTime;
	protected Long monthEndTime;

	protected Integer fdTimeUnit;//周期单位

	public Long getYearStartTime() {
		return yearStartTime;
	}

	public void setYearStartTime(Long yearStartTime) {
		this.yearStartTime = yearStartTime;
	}

	public Long getYearEndTime() {
		return yearEndTime;
	}

	public void setYearEndTime(Long yearEndTime) {
		this.yearEndTime = yearEndTime;
	}

	public Long getMonthStartTime() {
		return monthStartTime;
	}

	public void setMonthStartTime(Long monthStartTime) {
		this.monthStartTime = monthStartTime;
	}

	public Long getMonthEndTime() {
		return monthEndTime;
	}

	public void setMonthEndTime(Long monthEndTime) {
		this.monthEndTime = monthEndTime;
	}

	public Integer getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(Integer fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	/**
	 * Creation time, change time, creator and subject of the saved job; of these only the creator
	 * gets an explicit entry in the form mapping below, split into id and name.
	 */
	protected Date fdCreateTime;
	protected Date fdAlterTime;
	protected SysOrgElement fdCreator;
	protected String docSubject;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Date getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	@Override
	public Class getFormClass() {
		return KmsEvaluateAskDeptFilterForm.class;
	}

	/**
	 * 统计部门
	 */
	protected List allDepts = new ArrayList();

	public List getAllDepts() {
		return allDepts;
	}

	public void setAllDepts(List allDepts) {
		this.allDepts = allDepts;
	}

	/**
	 * 统计结果：每个统计对象一行
	 */
	protected List<KmsEvaluateAskDeptCount> fdAskDeptCountList = new ArrayList<KmsEvaluateAskDeptCount>();

	public List<KmsEvaluateAskDeptCount> getFdAskDeptCountList() {
		return fdAskDeptCountList;
	}

	public void setFdAskDeptCountList(List<KmsEvaluateAskDeptCount> fdAskDeptCountList) {
		this.fdAskDeptCountList = fdAskDeptCountList;
	}

	/**
	 * Static, so one map serves every instance; it is built on the first call to
	 * getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Lazy build: the BaseModel mapping is copied first and the entries below are added to it.
		// Every later call returns the same map without rebuilding it.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			// Writes the department list to the form strings fdDeptIds and fdDeptNames, taken from
			// each element's fdId and fdName in list order.
			toFormPropertyMap.put("allDepts",
					new ModelConvertor_ModelListToString("fdDeptIds:fdDeptNames", "fdId:fdName"));
			// Converts each result row into its form object under the same property name,
			// fdAskDeptCountList.
			toFormPropertyMap.put("fdAskDeptCountList", new ModelConvertor_ModelListToFormList("fdAskDeptCountList"));
		}
		return toFormPropertyMap;
	}
}
