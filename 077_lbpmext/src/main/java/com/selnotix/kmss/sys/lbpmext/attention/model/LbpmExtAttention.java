/*
 * Model of an attention: the followed person, the creator, the creation time and a list of scopes.
 * getToFormPropertyMap builds, on first use, a map cached in a static field that flattens the
 * person and creator into id and name form fields, formats the creation time as date and time, and
 * turns each scope model into its form under lbpmExtAttentionScopeFormList. getFormClass names
 * LbpmExtAttentionForm as the form this model converts to.
 */
package com.selnotix.kmss.sys.lbpmext.attention.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.attention.forms.LbpmExtAttentionForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An attention: the creator follows the documents a person (fdPerson) handles within the scopes
 * listed.
 */
public class LbpmExtAttention extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 被关注人 */
	private SysOrgPerson fdPerson;

	/**
	 * Person who created the attention, shown on the form by id and name.
	 */
	private SysOrgPerson docCreator;

	private Date docCreateTime;

	/** 关注范围 */
	private List<LbpmExtAttentionScope> lbpmExtAttentionScopeList = new ArrayList<LbpmExtAttentionScope>();

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public List<LbpmExtAttentionScope> getLbpmExtAttentionScopeList() {
		return lbpmExtAttentionScopeList;
	}

	public void setLbpmExtAttentionScopeList(List<LbpmExtAttentionScope> lbpmExtAttentionScopeList) {
		this.lbpmExtAttentionScopeList = lbpmExtAttentionScopeList;
	}

	/**
	 * Shared cache of the model-to-form map, published through a volatile write.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on first use; a concurrent build only yields an equal map that replaces the first.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Nested properties are read off the person and stored in flat form fields.
			toFormPropertyMap.put("fdPerson.fdId", "fdPersonId");
			toFormPropertyMap.put("fdPerson.fdName", "fdPersonName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// The creation time is written as date plus time rather than date alone.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// Each scope model becomes its own form, and the list is stored under
			// lbpmExtAttentionScopeFormList.
			toFormPropertyMap.put("lbpmExtAttentionScopeList",
					new ModelConvertor_ModelListToFormList("lbpmExtAttentionScopeFormList"));
			LbpmExtAttention.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmExtAttentionForm.class;
	}
}
