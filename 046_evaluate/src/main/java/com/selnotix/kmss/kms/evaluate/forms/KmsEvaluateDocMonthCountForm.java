/*
 * Carries one document's monthly counters as strings: a model id, create time, a date, and read,
 * evaluation, introduce, add, update and delete counts. reset nulls each of these before
 * ExtendForm.reset runs, and getModelClass names KmsEvaluateDocMonthCount as the target.
 * getToModelPropertyMap builds a class-wide map on first use that copies the parent's entries and
 * adds none of its own, so no field here gets a special convertor.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocMonthCount;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateDocMonthCountForm extends ExtendForm {

	protected String fdModelId = null;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * The date is a plain string, with no format checked in this class.
	 */
	protected String docDate = null;

	public String getDocDate() {
		return docDate;
	}

	public void setDocDate(String docDate) {
		this.docDate = docDate;
	}

	protected String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	protected String docEvaluationCount = null;

	public String getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(String docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	protected String docIntroduceCount = null;

	public String getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(String docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	/**
	 * The add, update and delete counts are kept as strings like the other counters; nothing here
	 * turns them into numbers.
	 */
	protected String docAddCount = null;

	public String getDocAddCount() {
		return docAddCount;
	}

	public void setDocAddCount(String docAddCount) {
		this.docAddCount = docAddCount;
	}

	protected String docUpdateCount = null;

	public String getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(String docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	protected String docDeleteCount = null;

	public String getDocDeleteCount() {
		return docDeleteCount;
	}

	public void setDocDeleteCount(String docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	/**
	 * Clears each counter field so a form reused between requests starts empty.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdModelId = null;
		fdCreateTime = null;
		docDate = null;
		docReadCount = null;
		docEvaluationCount = null;
		docIntroduceCount = null;
		docAddCount = null;
		docUpdateCount = null;
		docDeleteCount = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsEvaluateDocMonthCount.class;
	}

	/**
	 * Shared by every instance and filled once.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// A lazy check: the first call creates and fills the map, and each later call returns that
		// same object.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Only the parent's entries are copied, so the map adds no conversions of its own.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
