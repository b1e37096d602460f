/*
 * Carries one row of search statistics: a search count, held as an Integer unlike the string
 * fields, an opened-document count, a click average, department and creator ids and names, and the
 * id of the filter it belongs to. reset nulls most of these before ExtendForm.reset. getModelClass
 * names KmsEvaluateDocSearchCount as the target. getToModelPropertyMap builds a shared map once
 * with department, filter and creator convertors added after the parent's entries.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocSearchCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocSearchFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateDocSearchCountForm extends ExtendForm {

	/**
	 * An Integer, so it can hold null as an unset value, which reset assigns.
	 */
	protected Integer fdSearchCount = null;

	public Integer getFdSearchCount() {
		return fdSearchCount;
	}

	public void setFdSearchCount(Integer fdSearchCount) {
		this.fdSearchCount = fdSearchCount;
	}

	protected String openDocCount = null;

	public String getOpenDocCount() {
		return openDocCount;
	}

	public void setOpenDocCount(String openDocCount) {
		this.openDocCount = openDocCount;
	}

	/**
	 * A string, so no average is worked out in this class.
	 */
	protected String searchClickAVG = null;

	public String getSearchClickAVG() {
		return searchClickAVG;
	}

	public void setSearchClickAVG(String searchClickAVG) {
		this.searchClickAVG = searchClickAVG;
	}

	protected String fdDeptId = null;

	public String getFdDeptId() {
		return fdDeptId;
	}

	public void setFdDeptId(String fdDeptId) {
		this.fdDeptId = fdDeptId;
	}

	protected String fdDeptName = null;

	public String getFdDeptName() {
		return fdDeptName;
	}

	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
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
	 * Holds the owning filter's id; its convertor targets property fdDocSearchFilter, the same
	 * name KmsEvaluateDocSearchFilterForm passes to its row-list convertor.
	 */
	protected String fdDocSearchFilterId = null;

	public String getFdDocSearchFilterId() {
		return fdDocSearchFilterId;
	}

	public void setFdDocSearchFilterId(String fdDocSearchFilterId) {
		this.fdDocSearchFilterId = fdDocSearchFilterId;
	}

	/**
	 * Nulls the listed fields before the parent's reset.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdSearchCount = null;
		openDocCount = null;
		fdDocSearchFilterId = null;
		fdDeptId = null;
		fdDeptName = null;
		fdCreatorId = null;
		fdCreatorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsEvaluateDocSearchCount.class;
	}

	/**
	 * A single static map, shared by every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Filled only on the first call; later calls return the stored map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Pairs fdDeptId with model property fdDept and class SysOrgElement; the creator line
			// below uses the same class with fdCreator.
			toModelPropertyMap.put("fdDeptId",
					new FormConvertor_IDToModel("fdDept", SysOrgElement.class));
			toModelPropertyMap.put("fdDocSearchFilterId",
					new FormConvertor_IDToModel("fdDocSearchFilter", KmsEvaluateDocSearchFilter.class));
			toModelPropertyMap.put("fdCreatorId",
					new FormConvertor_IDToModel("fdCreator", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
