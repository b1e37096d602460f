/*
 * Holds one personal detail record as text: a date, four references to KmsEvaluatePersonalRank
 * records (week, month, year and cumulative), and the creator. Each reference comes as an id field
 * and a name field. Only the ids get convertors in getToModelPropertyMap, so the names are not
 * converted here. reset nulls all eleven fields before the parent reset, and getModelClass pairs
 * the form with KmsEvaluatePersonalDetail.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalDetail;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalRank;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 个人统计详情 Form
 */
public class KmsEvaluatePersonalDetailForm extends ExtendForm {

	/**
	 * docAlterTime 日期
	 */
	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * docWeekCount 周详情
	 */
	protected String docWeekCountId = null;

	public String getDocWeekCountId() {
		return docWeekCountId;
	}

	public void setDocWeekCountId(String docWeekCountId) {
		this.docWeekCountId = docWeekCountId;
	}

	/**
	 * Name paired with docWeekCountId; it is cleared in reset but has no entry in
	 * getToModelPropertyMap.
	 */
	protected String docWeekCountName = null;

	public String getDocWeekCountName() {
		return docWeekCountName;
	}

	public void setDocWeekCountName(String docWeekCountName) {
		this.docWeekCountName = docWeekCountName;
	}

	/**
	 * docMonthCount 月详情
	 */
	protected String docMonthCountId = null;

	public String getDocMonthCountId() {
		return docMonthCountId;
	}

	public void setDocMonthCountId(String docMonthCountId) {
		this.docMonthCountId = docMonthCountId;
	}

	/**
	 * Name paired with docMonthCountId; like the week name, it has no convertor entry.
	 */
	protected String docMonthCountName = null;

	public String getDocMonthCountName() {
		return docMonthCountName;
	}

	public void setDocMonthCountName(String docMonthCountName) {
		this.docMonthCountName = docMonthCountName;
	}

	/**
	 * docYearCount 年详情
	 */
	protected String docYearCountId = null;

	public String getDocYearCountId() {
		return docYearCountId;
	}

	public void setDocYearCountId(String docYearCountId) {
		this.docYearCountId = docYearCountId;
	}

	/**
	 * Name paired with docYearCountId; it has no convertor entry.
	 */
	protected String docYearCountName = null;

	public String getDocYearCountName() {
		return docYearCountName;
	}

	public void setDocYearCountName(String docYearCountName) {
		this.docYearCountName = docYearCountName;
	}

	/**
	 * docCumulativeCount 总详情
	 */
	protected String docCumulativeCountId = null;

	public String getDocCumulativeCountId() {
		return docCumulativeCountId;
	}

	public void setDocCumulativeCountId(String docCumulativeCountId) {
		this.docCumulativeCountId = docCumulativeCountId;
	}

	/**
	 * Name paired with docCumulativeCountId; it has no convertor entry.
	 */
	protected String docCumulativeCountName = null;

	public String getDocCumulativeCountName() {
		return docCumulativeCountName;
	}

	public void setDocCumulativeCountName(String docCumulativeCountName) {
		this.docCumulativeCountName = docCumulativeCountName;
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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every id and name field is nulled so a reused instance keeps no reference left over from
		// an earlier request; the parent reset runs last.
		docAlterTime = null;
		docWeekCountId = null;
		docWeekCountName = null;
		docMonthCountId = null;
		docMonthCountName = null;
		docYearCountId = null;
		docYearCountName = null;
		docCumulativeCountId = null;
		docCumulativeCountName = null;
		fdCreatorId = null;
		fdCreatorName = null;
		super.reset(mapping, request);
	}

	/**
	 * Names KmsEvaluatePersonalDetail as the model class this form is paired with.
	 */
	@Override
	public Class getModelClass() {
		return KmsEvaluatePersonalDetail.class;
	}


	/**
	 * Static: one map is shared by every instance and is built on the first call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled only while it is still null; every later call returns the same object.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied in first, and the five entries below are added to
			// them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// All four rank ids use the same class, KmsEvaluatePersonalRank, and differ only in
			// the target name. Mixing up two names would send a period's id to the wrong property
			// with no type error to show it.
			toModelPropertyMap.put("docWeekCountId", new FormConvertor_IDToModel("docWeekCount",
					KmsEvaluatePersonalRank.class));
			toModelPropertyMap.put("docMonthCountId", new FormConvertor_IDToModel("docMonthCount",
					KmsEvaluatePersonalRank.class));
			toModelPropertyMap.put("docYearCountId", new FormConvertor_IDToModel("docYearCount",
					KmsEvaluatePersonalRank.class));
			toModelPropertyMap.put("docCumulativeCountId", new FormConvertor_IDToModel("docCumulativeCount",
					KmsEvaluatePersonalRank.class));
			// The creator id is converted under the name fdCreator with SysOrgElement;
			// fdCreatorName gets no entry.
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator",
					SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
