/*
 * Binds a document's rank data as strings: a model id, a create time, and four id and name pairs
 * for weekly, monthly, yearly and total counts. reset nulls every field before ExtendForm.reset.
 * getModelClass names KmsEvaluateDocRank as the target. getToModelPropertyMap builds a shared map
 * once that copies the parent's entries and pairs each of the four id keys with a model property
 * of class KmsEvaluateDocDetail.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocDetail;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocRank;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateDocRankForm extends ExtendForm {

	protected String fdModelId = null;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}
	
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	/**
	 * Each period has an id, which has a convertor, and a name, which does not, so the names are
	 * never given a model mapping in this class.
	 */
	protected String docWeekCountId = null;

	public String getDocWeekCountId() {
		return docWeekCountId;
	}

	public void setDocWeekCountId(String docWeekCountId) {
		this.docWeekCountId = docWeekCountId;
	}

	protected String docWeekCountName = null;

	public String getDocWeekCountName() {
		return docWeekCountName;
	}

	public void setDocWeekCountName(String docWeekCountName) {
		this.docWeekCountName = docWeekCountName;
	}

	protected String docMonthCountId = null;

	public String getDocMonthCountId() {
		return docMonthCountId;
	}

	public void setDocMonthCountId(String docMonthCountId) {
		this.docMonthCountId = docMonthCountId;
	}

	protected String docMonthCountName = null;

	public String getDocMonthCountName() {
		return docMonthCountName;
	}

	public void setDocMonthCountName(String docMonthCountName) {
		this.docMonthCountName = docMonthCountName;
	}

	protected String docYearCountId = null;

	public String getDocYearCountId() {
		return docYearCountId;
	}

	public void setDocYearCountId(String docYearCountId) {
		this.docYearCountId = docYearCountId;
	}

	protected String docYearCountName = null;

	public String getDocYearCountName() {
		return docYearCountName;
	}

	public void setDocYearCountName(String docYearCountName) {
		this.docYearCountName = docYearCountName;
	}

	/**
	 * docCountId and docCountName hold the whole-period pair, next to the weekly, monthly and
	 * yearly pairs.
	 */
	protected String docCountId = null;

	public String getDocCountId() {
		return docCountId;
	}

	public void setDocCountId(String docCountId) {
		this.docCountId = docCountId;
	}

	protected String docCountName = null;

	public String getDocCountName() {
		return docCountName;
	}

	public void setDocCountName(String docCountName) {
		this.docCountName = docCountName;
	}

	/**
	 * Clears all ten string fields before the parent's reset runs.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdModelId = null;
		docCreateTime = null;
		docWeekCountId = null;
		docWeekCountName = null;
		docMonthCountId = null;
		docMonthCountName = null;
		docYearCountId = null;
		docYearCountName = null;
		docCountId = null;
		docCountName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsEvaluateDocRank.class;
	}

	/**
	 * A static map, so every instance of this form uses the same one.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only when still null; later calls skip this block.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries go in first, and the four id convertors are added after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Pairs docWeekCountId with model property docWeekCount; the month, year and total
			// lines below follow the same shape and share the class KmsEvaluateDocDetail.
			toModelPropertyMap.put("docWeekCountId",
					new FormConvertor_IDToModel("docWeekCount", KmsEvaluateDocDetail.class));
			toModelPropertyMap.put("docMonthCountId",
					new FormConvertor_IDToModel("docMonthCount", KmsEvaluateDocDetail.class));
			toModelPropertyMap.put("docYearCountId",
					new FormConvertor_IDToModel("docYearCount", KmsEvaluateDocDetail.class));
			toModelPropertyMap.put("docCountId",
					new FormConvertor_IDToModel("docCount", KmsEvaluateDocDetail.class));
		}
		return toModelPropertyMap;
	}
}
