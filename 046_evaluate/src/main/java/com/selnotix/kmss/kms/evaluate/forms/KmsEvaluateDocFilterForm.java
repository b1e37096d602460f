/*
 * Holds the filter inputs for a document-statistics query, all as strings: a count window,
 * separate year and month bounds, a time unit, read, introduce and evaluation counts, create and
 * alter times, subject, creator, categories, and doc and wiki types, plus a list of row forms of
 * type KmsEvaluateDocCountForm. reset clears every instance field and gives the row list a fresh
 * AutoArrayList before handing off to ExtendForm.reset. getModelClass names KmsEvaluateDocFilter
 * as the target model. getToModelPropertyMap returns one class-wide map that adds creator,
 * category and row-list convertors on top of the parent's entries.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocFilter;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateDocFilterForm extends ExtendForm {

	/**
	 * Kept as the raw request string; nothing in this class parses or checks it as a date.
	 */
	protected String fdCountStartTime = null;

	public String getFdCountStartTime() {
		return fdCountStartTime;
	}

	public void setFdCountStartTime(String fdCountStartTime) {
		this.fdCountStartTime = fdCountStartTime;
	}

	protected String fdCountEndTime = null;
	/**
	 * Year and month bounds are stored apart from the count window, and this class never relates
	 * them to each other or to fdTimeUnit.
	 */
	private String yearStartTime;
	private String yearEndTime;
	protected String monthStartTime;
	protected String monthEndTime;

	public String getFdCountEndTime() {
		return fdCountEndTime;
	}

	public void setFdCountEndTime(String fdCountEndTime) {
		this.fdCountEndTime = fdCountEndTime;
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
	
	protected  String fdTimeUnit;
	
	public String getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(String fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	protected String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	protected String docIntroduceCount = null;

	public String getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(String docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	protected String docEvaluationCount = null;

	public String getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(String docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	protected String fdAlterTime = null;

	public String getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(String fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	protected String fdCreatorId = null;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	protected String fdCreatorName = null;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	/**
	 * Only the ids half of this pair gets a convertor in getToModelPropertyMap; the names string
	 * has no entry there.
	 */
	protected String docCategoryIds = null;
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
	 * Nulls each filter field so values from an earlier request cannot leak into this binding.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		docType = null;
		wikiType = null;
		docCategoryIds = null;
		docCategoryNames = null;
		fdCountStartTime = null;
		fdCountEndTime = null;
		yearStartTime = null;
		yearEndTime = null;
		monthStartTime = null;
		monthEndTime = null;
		fdTimeUnit = null;
		docReadCount = null;
		docIntroduceCount = null;
		docEvaluationCount = null;
		fdCreateTime = null;
		fdAlterTime = null;
		docSubject = null;
		fdCreatorId = null;
		fdCreatorName = null;
		// A new list rather than a cleared one, so a list handed in through setFdDocCountList is
		// left untouched and any earlier rows are gone.
		fdDocCountList = new AutoArrayList(KmsEvaluateDocCountForm.class);
		// Called last, after this class has cleared its own fields.
		super.reset(mapping, request);
	}

	/**
	 * Starts as the same kind of list that reset assigns, so a new instance and a reset one begin
	 * alike.
	 */
	protected List<KmsEvaluateDocCountForm> fdDocCountList = new AutoArrayList(
			KmsEvaluateDocCountForm.class);

	public List<KmsEvaluateDocCountForm> getFdDocCountList() {
		return fdDocCountList;
	}

	/**
	 * Takes the caller's list as is, with no copy; the next reset replaces it again.
	 */
	public void setFdDocCountList(
			List<KmsEvaluateDocCountForm> fdDocCountList) {
		this.fdDocCountList = fdDocCountList;
	}

	@Override
	public Class getModelClass() {
		return KmsEvaluateDocFilter.class;
	}

	/**
	 * Static, so a single map is shared by every instance of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call only; on a second call the field is non-null and the same map is
		// returned.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied in first, so the three puts below come after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Pairs the form key fdCreatorId with model property fdCreator and class
			// SysOrgElement.
			toModelPropertyMap.put("fdCreatorId",
					new FormConvertor_IDToModel("fdCreator", SysOrgElement.class));
			// Pairs the ids string with model property allDocCategory and class
			// KmsLogContextCategory.
			toModelPropertyMap.put("docCategoryIds",
					new FormConvertor_IDsToModelList("allDocCategory", KmsLogContextCategory.class));
			// Pairs the row list with a list convertor that takes the property name and
			// fdDocFilter as its arguments.
			toModelPropertyMap.put("fdDocCountList",
					new FormConvertor_FormListToModelList(
							"fdDocCountList", "fdDocFilter"));
		}
		return toModelPropertyMap;
	}
}
