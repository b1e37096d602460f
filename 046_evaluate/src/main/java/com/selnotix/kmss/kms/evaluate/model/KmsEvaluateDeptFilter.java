/*
 * Holds the criteria for a department statistics query: year and month time bounds stored as Long
 * values, a period unit, one Boolean switch per counted metric, and the departments to cover,
 * along with a creator and timestamps. Results sit alongside in fdDeptCountList as
 * KmsEvaluateDeptCount entries. getFormClass names KmsEvaluateDeptFilterForm as the form
 * counterpart. getToFormPropertyMap supplies the mapping from this model's properties to that
 * form's fields: it flattens the creator into id and name fields and passes both lists through
 * convertors.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDeptFilterForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmsEvaluateDeptFilter extends BaseModel{

	/*年份筛选--开始*/
	private Long yearStartTime;
	private Long yearEndTime;

	/*月份筛选--开始*/
	protected Long monthStartTime;
	protected Long monthEndTime;

	/**
	 * Defaults to 1, so a filter built without calling setFdTimeUnit still carries a unit; the
	 * setter accepts null and replaces it.
	 */
	protected Integer fdTimeUnit=1;//周期单位

	public Integer getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(Integer fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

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

	/*月份筛选--结束*/

	/*周期项筛选--开始*/
	protected Boolean docReadCount;//阅读
	/**
	 * These switches, like docReadCount above, are Boolean objects with no default, so each one
	 * stays null rather than false until it is set, and code that reads them must allow for null.
	 */
	protected Boolean docEvaluationCount;//评论
	protected Boolean docIntroduceCount;//推荐
	protected Boolean docAddCount;//新增
	protected Boolean docDeleteCount;//删除
	protected Boolean docUpdateCount;//更新次数
	/*周期项筛选--结束*/

	protected Date fdCreateTime;
	protected Date fdAlterTime;
	protected SysOrgElement fdCreator;

	public Boolean getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Boolean docReadCount) {
		this.docReadCount = docReadCount;
	}

	public Boolean getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(Boolean docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	public Boolean getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(Boolean docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	public Boolean getDocAddCount() {
		return docAddCount;
	}

	public void setDocAddCount(Boolean docAddCount) {
		this.docAddCount = docAddCount;
	}

	public Boolean getDocDeleteCount() {
		return docDeleteCount;
	}

	public void setDocDeleteCount(Boolean docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	public Boolean getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(Boolean docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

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

	protected String docSubject;
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	@Override
    public Class getFormClass() {
		return KmsEvaluateDeptFilterForm.class;
	}

	/**
	 * Raw List that starts empty, so getAllDepts returns an empty list rather than null on a new
	 * filter; setAllDepts replaces the reference and takes whatever it is given, including null.
	 */
	protected List allDepts = new ArrayList();

	public List getAllDepts() {
		return allDepts;
	}

	public void setAllDepts(List allDepts) {
		this.allDepts = allDepts;
	}

	/**
	 * Starts empty for the same reason; getToFormPropertyMap registers a list convertor that turns
	 * these entries into form entries.
	 */
	protected List<KmsEvaluateDeptCount> fdDeptCountList = new ArrayList<KmsEvaluateDeptCount>();

	public List<KmsEvaluateDeptCount> getFdDeptCountList() {
		return fdDeptCountList;
	}

	public void setFdDeptCountList(List<KmsEvaluateDeptCount> fdDeptCountList) {
		this.fdDeptCountList = fdDeptCountList;
	}

	/**
	 * Static, so one map object is built on first use and then serves every instance of this
	 * class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    @SuppressWarnings("unchecked")
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The first call copies the inherited entries from the superclass map and then adds this
		// model's entries; later calls skip this block and return the same map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			// The convertor receives the form fields as the colon-separated pair
			// "fdDeptIds:fdDeptNames" and the element properties as "fdId:fdName".
			toFormPropertyMap.put("allDepts",
					new ModelConvertor_ModelListToString("fdDeptIds:fdDeptNames",
							"fdId:fdName"));
			toFormPropertyMap.put("fdDeptCountList", new ModelConvertor_ModelListToFormList("fdDeptCountList"));
		}
		return toFormPropertyMap;
	}

}
