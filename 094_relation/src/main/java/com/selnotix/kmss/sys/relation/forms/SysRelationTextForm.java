/*
 * Holds a relation text entry for a SysRelationText model: a description and the id of the entry
 * it belongs to. reset nulls both before binding. This form does not override
 * getToModelPropertyMap, so conversion uses the inherited mapping.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.relation.model.SysRelationText;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysRelationTextForm extends ExtendForm {
	private static final long serialVersionUID = -6742329315158136162L;

	// 摘要
	private String fdDescription;

	// 关联条目
	private String fdEntryid = null;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * The getter and setter spell the property fdEntryid, with a lowercase i, so request
	 * parameters and pages must use that exact spelling.
	 */
	public String getFdEntryid() {
		return fdEntryid;
	}

	public void setFdEntryid(String fdEntryid) {
		this.fdEntryid = fdEntryid;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdEntryid = null;
		this.fdDescription = null;
		super.reset(mapping, request);
	}

	public Class<?> getModelClass() {
		return SysRelationText.class;
	}
}
