/*
 * Record of one search: who searched, when, and the set of search words kept as a single string.
 * Values pass through plain accessors, and the model links to its form through getFormClass and a
 * lazily built property map.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchAnalysisForm;

import java.util.Date;

/**
 * 检索行为分析记录
 */
@SuppressWarnings("serial")
public class SysFtsearchAnalysis extends BaseModel {
	
	protected String fdUserName;
	
	protected Date fdSearchTime;
	
	protected String fdSearchWordSets;
	
	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public Date getFdSearchTime() {
		return fdSearchTime;
	}

	public void setFdSearchTime(Date fdSearchTime) {
		this.fdSearchTime = fdSearchTime;
	}

	public String getFdSearchWordSets() {
		return fdSearchWordSets;
	}

	public void setFdSearchWordSets(String fdSearchWordSets) {
		this.fdSearchWordSets = fdSearchWordSets;
	}

	public Class getFormClass() {
		return SysFtsearchAnalysisForm.class;
	}

	/**
	 * Shared by every instance and built on the first getToFormPropertyMap call; it holds only the
	 * entries copied from the parent map, with none added for this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
