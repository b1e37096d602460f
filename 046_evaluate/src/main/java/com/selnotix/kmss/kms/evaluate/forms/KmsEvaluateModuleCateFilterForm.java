/*
 * Holds the settings and totals of one category-statistics filter: a subject, the counting period,
 * the chosen categories, document and wiki types, six totals, creator and timestamps, and a list
 * of KmsEvaluateModuleCateCountForm rows. The period comes as start and end times, plus separate
 * year and month bounds and a time unit. Every field except the row list is a String. reset clears
 * the fields and swaps in a fresh row list. getToModelPropertyMap adds convertors for the creator
 * id, the category ids and the row list on top of the parent's entries.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateModuleCateFilter;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 知识分类统计过滤表 Form
 */
public class KmsEvaluateModuleCateFilterForm extends ExtendForm {

	/**
	 * Cleared in reset; getToModelPropertyMap adds no entry of its own for it.
	 */
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * fdCountStartTime 统计开始
	 */
	protected String fdCountStartTime = null;

	public String getFdCountStartTime() {
		return fdCountStartTime;
	}

	public void setFdCountStartTime(String fdCountStartTime) {
		this.fdCountStartTime = fdCountStartTime;
	}

	/**
	 * fdCountEndTime 统计截至
	 */
	protected String fdCountEndTime = null;

	public String getFdCountEndTime() {
		return fdCountEndTime;
	}

	public void setFdCountEndTime(String fdCountEndTime) {
		this.fdCountEndTime = fdCountEndTime;
	}

	/**
	 * yearStartTime and yearEndTime are private, while the month bounds are protected, so a
	 * subclass reaches the year bounds only through their getters and setters.
	 */
	private String yearStartTime = null;

	private String yearEndTime = null;

	/**
	 * Month bounds, kept as text beside the year bounds and fdCountStartTime/fdCountEndTime;
	 * nothing in this form checks that these bounds agree with one another.
	 */
	protected String monthStartTime;

	protected String monthEndTime;

	/**
	 * Time unit, kept as free text; this form does not check it against the year or month fields.
	 */
	protected String fdTimeUnit = null;

	public String getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(String fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	public String getYearStartTime() {
		return yearStartTime;
	}

	public void setYearStartTime(String yearStartTime) {
		this.yearStartTime = yearStartTime;
	}

	public String getYearEndTime() {
		return yearEndTime;
	}

	public void setYearEndTime(String yearEndTime) {
		this.yearEndTime = yearEndTime;
	}

	public String getMonthStartTime() {
		return monthStartTime;
	}

	public void setMonthStartTime(String monthStartTime) {
		this.monthStartTime = monthStartTime;
	}

	public String getMonthEndTime() {
		return monthEndTime;
	}

	public void setMonthEndTime(String monthEndTime) {
		this.monthEndTime = monthEndTime;
	}

	/**
	 * docAddCount 新增总计
	 */
	protected String docAddCount = null;

	public String getDocAddCount() {
		return docAddCount;
	}

	public void setDocAddCount(String docAddCount) {
		this.docAddCount = docAddCount;
	}

	/**
	 * docDeleteCount 删除总计
	 */
	protected String docDeleteCount = null;

	public String getDocDeleteCount() {
		return docDeleteCount;
	}

	public void setDocDeleteCount(String docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	/**
	 * docUpdateCount 编辑总计
	 */
	protected String docUpdateCount = null;

	public String getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(String docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	/**
	 * docReadCount 浏览总计
	 */
	protected String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * docIntroduceCount 推荐总计
	 */
	protected String docIntroduceCount = null;

	public String getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(String docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	/**
	 * docEvaluationCount 评分总计
	 */
	protected String docEvaluationCount = null;

	public String getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(String docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	/**
	 * fdCreateTime 创建时间
	 */
	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * fdAlterTime 修改时间
	 */
	protected String fdAlterTime = null;

	public String getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(String fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	/**
	 * fdCreator 创建人
	 */
	protected String fdCreatorId = null;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	/**
	 * fdCreator 创建人
	 */
	protected String fdCreatorName = null;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	/**
	 * docCategory 分类
	 */
	protected String docCategoryIds = null;

	/**
	 * Names shown beside docCategoryIds; only the ids get a convertor in getToModelPropertyMap.
	 */
	protected String docCategoryNames = null;

	public String getDocCategoryIds() {
		return docCategoryIds;
	}

	public void setDocCategoryIds(String docCategoryIds) {
		this.docCategoryIds = docCategoryIds;
	}

	public String getDocCategoryNames() {
		return docCategoryNames;
	}

	public void setDocCategoryNames(String docCategoryNames) {
		this.docCategoryNames = docCategoryNames;
	}

	/**
	 * docType and wikiType are plain strings with no convertor entry here.
	 */
	protected String docType = null;

	protected String wikiType = null;

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getWikiType() {
		return wikiType;
	}

	public void setWikiType(String wikiType) {
		this.wikiType = wikiType;
	}

	/**
	 * Struts calls reset before binding a request. Clearing each String field stops a reused form
	 * from keeping values the next request omits. fdModuleCateCountList is replaced with a new
	 * empty list.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docType = null;
		wikiType = null;
		docCategoryIds = null;
		docCategoryNames = null;
		fdCountStartTime = null;
		fdCountEndTime = null;
		docAddCount = null;
		docDeleteCount = null;
		docUpdateCount = null;
		docReadCount = null;
		docIntroduceCount = null;
		docEvaluationCount = null;
		fdCreateTime = null;
		fdAlterTime = null;
		fdCreatorId = null;
		fdCreatorName = null;
		docSubject = null;
		yearStartTime = null;
		yearEndTime = null;
		monthStartTime = null;
		monthEndTime = null;
		fdTimeUnit = null;
		// Built with the same element class as the field initializer, so a reset form holds the
		// same kind of list as a newly made one.
		fdModuleCateCountList = new AutoArrayList(KmsEvaluateModuleCateCountForm.class);
		// The parent reset runs only after every field of this class has been cleared.
		super.reset(mapping, request);
	}

	/**
	 * Names KmsEvaluateModuleCateFilter as the model class this form is paired with.
	 */
	@Override
	public Class getModelClass() {
		return KmsEvaluateModuleCateFilter.class;
	}

	/**
	 * fdModuleCateCountList 知识分类统计报表
	 */
	protected List<KmsEvaluateModuleCateCountForm> fdModuleCateCountList = new AutoArrayList(
			KmsEvaluateModuleCateCountForm.class);

	public List<KmsEvaluateModuleCateCountForm> getFdModuleCateCountList() {
		return fdModuleCateCountList;
	}

	/**
	 * Replaces the list object itself; the next reset swaps in a new list, so a list set here
	 * lasts only until then.
	 */
	public void setFdModuleCateCountList(
			List<KmsEvaluateModuleCateCountForm> fdModuleCateCountList) {
		this.fdModuleCateCountList = fdModuleCateCountList;
	}


	/**
	 * Static: one map is shared by every instance of this class and is built on the first call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled only while it is still null; later calls return the same object.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries go in first, and the three entries below are added to them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The creator id is converted under the name fdCreator with SysOrgElement;
			// fdCreatorName has no entry.
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator",
					SysOrgElement.class));
			// The key docCategoryIds maps to the name allDocCategory, not docCategory. It uses the
			// IDs-to-list convertor rather than the single-id convertor used for fdCreatorId.
			toModelPropertyMap.put("docCategoryIds", new FormConvertor_IDsToModelList("allDocCategory",
					KmsLogContextCategory.class));
			// The row list is converted under its own name. The second argument,
			// fdModuleCateFilter, matches the name that KmsEvaluateModuleCateCountForm uses for
			// its fdModuleCateFilterId.
			toModelPropertyMap.put("fdModuleCateCountList", new FormConvertor_FormListToModelList(
					"fdModuleCateCountList",
					"fdModuleCateFilter"));
		}
		return toModelPropertyMap;
	}
}
