/*
 * Holds the filter for search statistics: a count window, year and month bounds, a time unit,
 * create and alter times, a subject, a creator, departments given as ids and names, and a list of
 * row forms of type KmsEvaluateDocSearchCountForm. reset nulls each scalar field, swaps in a fresh
 * row list, then calls ExtendForm.reset. getModelClass names KmsEvaluateDocSearchFilter as the
 * target. getToModelPropertyMap builds one shared map that adds creator, department and row-list
 * convertors to the parent's entries. The row forms it binds map their own fdDocSearchFilterId to
 * fdDocSearchFilter, the same name the list convertor here is given.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocSearchFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateDocSearchFilterForm extends ExtendForm {

	protected String fdCountStartTime = null;

	public String getFdCountStartTime() {
		return fdCountStartTime;
	}

	public void setFdCountStartTime(String fdCountStartTime) {
		this.fdCountStartTime = fdCountStartTime;
	}

	/**
	 * The window bounds are raw strings; nothing in this class checks that the start comes before
	 * the end.
	 */
	protected String fdCountEndTime = null;

	protected String docSubject;

	public String getFdCountEndTime() {
		return fdCountEndTime;
	}

	public void setFdCountEndTime(String fdCountEndTime) {
		this.fdCountEndTime = fdCountEndTime;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	protected String fdCreateTime = null;

	protected String fdAlterTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(String fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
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

	protected String fdTimeUnit = null;

	public String getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(String fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	protected String yearEndTime = null;

	public String getYearEndTime() {
		return yearEndTime;
	}

	public void setYearEndTime(String yearEndTime) {
		this.yearEndTime = yearEndTime;
	}

	protected String monthStartTime = null;

	public String getMonthStartTime() {
		return monthStartTime;
	}

	public void setMonthStartTime(String monthStartTime) {
		this.monthStartTime = monthStartTime;
	}

	protected String monthEndTime = null;

	public String getMonthEndTime() {
		return monthEndTime;
	}

	public void setMonthEndTime(String monthEndTime) {
		this.monthEndTime = monthEndTime;
	}

	protected String yearStartTime = null;

	public String getYearStartTime() {
		return yearStartTime;
	}

	public void setYearStartTime(String yearStartTime) {
		this.yearStartTime = yearStartTime;
	}

	/**
	 * Names are carried only alongside the ids; only fdDeptIds gets a convertor.
	 */
	protected String fdDeptNames = null;

	public String getFdDeptNames() {
		return fdDeptNames;
	}

	public void setFdDeptNames(String fdDeptNames) {
		this.fdDeptNames = fdDeptNames;
	}

	/**
	 * Holds several ids in one string, unlike the single fdDeptId on each row form; its convertor
	 * maps it to a list.
	 */
	protected String fdDeptIds = null;

	public String getFdDeptIds() {
		return fdDeptIds;
	}

	public void setFdDeptIds(String fdDeptIds) {
		this.fdDeptIds = fdDeptIds;
	}

	/**
	 * Clears the filter fields and the row list so that a reused form begins with none of the
	 * previous request's values.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdCountStartTime = null;
		fdCountEndTime = null;
		fdDeptNames = null;
		fdDeptIds = null;
		fdCreateTime = null;
		fdAlterTime = null;
		fdTimeUnit = null;
		yearEndTime = null;
		monthStartTime = null;
		monthEndTime = null;
		yearStartTime = null;
		fdCreatorId = null;
		fdCreatorName = null;
		docSubject = null;
		// A new list rather than a cleared one, so any list passed in through the setter is left
		// as it was.
		fdDocSearchCountList = new AutoArrayList(KmsEvaluateDocSearchCountForm.class);
		// The parent's reset runs after this class's own fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsEvaluateDocSearchFilter.class;
	}

	/**
	 * Starts with the same value reset() assigns, typed to KmsEvaluateDocSearchCountForm, which
	 * matches the field's declared element type.
	 */
	protected List<KmsEvaluateDocSearchCountForm> fdDocSearchCountList = new AutoArrayList(
			KmsEvaluateDocSearchCountForm.class);

	public List<KmsEvaluateDocSearchCountForm> getFdDocSearchCountList() {
		return fdDocSearchCountList;
	}

	/**
	 * Stores the given list with no copy; reset later replaces it.
	 */
	public void setFdDocSearchCountList(List<KmsEvaluateDocSearchCountForm> fdDocSearchCountList) {
		this.fdDocSearchCountList = fdDocSearchCountList;
	}
	
	/**
	 * A static map shared by every instance of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built on the first call only and then reused.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries go in first, then the three below.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdCreatorId",
					new FormConvertor_IDToModel("fdCreator", SysOrgElement.class));
			// Pairs the ids string with model property allDepts and class SysOrgElement.
			toModelPropertyMap.put("fdDeptIds",
					new FormConvertor_IDsToModelList("allDepts", SysOrgElement.class));
			// Pairs the row list with a list convertor given fdDocSearchFilter, the property name
			// that each row form's own map uses for its filter id.
			toModelPropertyMap.put("fdDocSearchCountList",
					new FormConvertor_FormListToModelList(
							"fdDocSearchCountList", "fdDocSearchFilter"));
		}
		return toModelPropertyMap;
	}
}
