/*
 * Holds keyword-search statistics for a department: the number of searches, the number of
 * documents opened from results, and an average click rate, linked to a KmsEvaluateDocSearchFilter
 * that carries the time criteria. getFormClass names KmsEvaluateDocSearchCountForm.
 * getToFormPropertyMap flattens the department into id and name fields and the filter into its id.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDocSearchCountForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class KmsEvaluateDocSearchCount extends BaseModel{
	protected Integer fdSearchCount=0;//关键词搜索的次数
	public Integer getFdSearchCount() {
		return fdSearchCount;
	}

	public void setFdSearchCount(Integer fdSearchCount) {
		this.fdSearchCount = fdSearchCount;
	}

	protected Integer openDocCount=0;//关键词搜索文档点击次数
	public Integer getOpenDocCount() {
		return openDocCount;
	}

	public void setOpenDocCount(Integer openDocCount) {
		this.openDocCount = openDocCount;
	}

	@Override
    public Class getFormClass() {
		return KmsEvaluateDocSearchCountForm.class;
	}

	/**
	 * Stored as given, with a default of 0.0f; nothing here derives it from fdSearchCount and
	 * openDocCount, so the code that fills this model has to set it.
	 */
	protected Float searchClickAVG=0.0f;//搜索平均点击率
	public Float getSearchClickAVG() {
		return searchClickAVG;
	}

	public void setSearchClickAVG(Float searchClickAVG) {
		this.searchClickAVG = searchClickAVG;
	}

	protected SysOrgElement fdDept;//部门
	public SysOrgElement getFdDept() {
		return fdDept;
	}

	public void setFdDept(SysOrgElement fdDept) {
		this.fdDept = fdDept;
	}

	protected KmsEvaluateDocSearchFilter fdDocSearchFilter;//搜索文档的时间筛选条件
	public KmsEvaluateDocSearchFilter getFdDocSearchFilter() {
		return fdDocSearchFilter;
	}

	public void setFdDocSearchFilter(KmsEvaluateDocSearchFilter fdDocSearchFilter) {
		this.fdDocSearchFilter = fdDocSearchFilter;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    @SuppressWarnings("unchecked")
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call with the inherited entries copied first; the filter contributes
		// only its fdId, and the department contributes fdId and fdName.
		if(toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdDept.fdId", "fdDeptId");
			toFormPropertyMap.put("fdDept.fdName", "fdDeptName");
			toFormPropertyMap.put("fdDocSearchFilter.fdId","fdDocSearchFilterId");
		}
		return toFormPropertyMap;
	}

}
