/*
 * Holds one saved category-level statistics job over chosen knowledge categories. It keeps the
 * year or month range, the period unit, eight flags that pick which measures and which kinds of
 * knowledge to count, the categories, and the result rows, one KmsEvaluateModuleCateCount per
 * counted object. Both lists start as empty ArrayLists rather than null. getFormClass and
 * getToFormPropertyMap link the model to KmsEvaluateModuleCateFilterForm: the mapping flattens the
 * creator and the category list into plain form fields and converts each result row into its own
 * form.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateModuleCateFilterForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 知识分类维度 时间过滤器 对象：按所选知识分类统计新增、删除、更新、阅读、推荐及评价
 */
public class KmsEvaluateModuleCateFilter extends BaseModel {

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

	/*周期项筛选*/
	protected Boolean docAddCount;//新增
	protected Boolean docDeleteCount;//删除
	protected Boolean docUpdateCount;//更新次数
	protected Boolean docReadCount;//阅读
	protected Boolean docIntroduceCount;//推荐
	protected Boolean docEvaluationCount;//评论
	protected Boolean docType;//统计文档知识
	protected Boolean wikiType;//统计维基知识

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

	public Boolean getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Boolean docReadCount) {
		this.docReadCount = docReadCount;
	}

	public Boolean getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(Boolean docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	public Boolean getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(Boolean docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	public Boolean getDocType() {
		return docType;
	}

	public void setDocType(Boolean docType) {
		this.docType = docType;
	}

	public Boolean getWikiType() {
		return wikiType;
	}

	public void setWikiType(Boolean wikiType) {
		this.wikiType = wikiType;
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
		return KmsEvaluateModuleCateFilterForm.class;
	}

	/**
	 * 统计分类
	 */
	protected List allDocCategory = new ArrayList();

	public List getAllDocCategory() {
		return allDocCategory;
	}

	public void setAllDocCategory(List allDocCategory) {
		this.allDocCategory = allDocCategory;
	}

	/**
	 * 统计结果：每个统计对象一行
	 */
	protected List<KmsEvaluateModuleCateCount> fdModuleCateCountList = new ArrayList<KmsEvaluateModuleCateCount>();

	public List<KmsEvaluateModuleCateCount> getFdModuleCateCountList() {
		return fdModuleCateCountList;
	}

	public void setFdModuleCateCountList(List<KmsEvaluateModuleCateCount> fdModuleCateCountList) {
		this.fdModuleCateCountList = fdModuleCateCountList;
	}

	/**
	 * Static, so one map is shared by every instance and built on the first call to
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
			// Writes the category list to two form strings, docCategoryIds and docCategoryNames,
			// from each element's fdId and fdName in list order.
			toFormPropertyMap.put("allDocCategory",
					new ModelConvertor_ModelListToString("docCategoryIds:docCategoryNames", "fdId:fdName"));
			// Converts each result row into its form object under the same property name,
			// fdModuleCateCountList.
			toFormPropertyMap.put("fdModuleCateCountList", new ModelConvertor_ModelListToFormList("fdModuleCateCountList"));
		}
		return toFormPropertyMap;
	}
}
