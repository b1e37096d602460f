/*
 * Holds the string fields of a calendar share group for binding to the SysCalendarShareGroup
 * model: name, member ids and names, order, description and creator data. reset clears them all
 * and then the ExtendForm state. getToModelPropertyMap adds a single converter that takes
 * docCreateId to the docCreator property typed as SysOrgElement, and caches the result once for
 * the class.
 */
package com.selnotix.kmss.sys.calendar.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.calendar.model.SysCalendarShareGroup;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class SysCalendarShareGroupForm extends ExtendForm {
	/**
	 * Member ids and member names are two separate strings. This class neither splits them nor
	 * checks that their counts match.
	 */
	private String fdGroupMemberIds = null;

	public String getFdGroupMemberIds() {
		return fdGroupMemberIds;
	}

	public void setFdGroupMemberIds(String fdGroupMemberIds) {
		this.fdGroupMemberIds = fdGroupMemberIds;
	}
	
	private String fdGroupMemberNames = null;

	public String getFdGroupMemberNames() {
		return fdGroupMemberNames;
	}

	public void setFdGroupMemberNames(String fdGroupMemberNames) {
		this.fdGroupMemberNames = fdGroupMemberNames;
	}

	private String fdName = null;

	public String getFdName() {
		return fdName;
	}
	
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Protected, unlike its neighbours, so subclasses can reach it without the accessors declared
	 * near the end of the class.
	 */
	protected String fdOrder = null;

	private String docCreateId = null;

	public String getDocCreateId() {
		return docCreateId;
	}

	public void setDocCreateId(String docCreateId) {
		this.docCreateId = docCreateId;
	}
	
	private String docCreatorName = null;

	private String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private String fdDescription = null;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Nulls each declared field, including the protected fdOrder, before the superclass resets
		// its own state.
		this.fdGroupMemberIds = null;
		this.fdGroupMemberNames = null;
		this.fdName = null;
		this.fdOrder = null;
		this.docCreateId = null;
		this.docCreatorName = null;
		this.docCreateTime = null;
		this.fdDescription = null;
		super.reset(mapping, request);
	}

	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built lazily on first call and shared by every instance. The local of the same name
		// shadows the static field, so the class-qualified assignment below is what publishes the
		// map.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// docCreatorName and docCreateTime get no entry added here; only the creator id is
			// tied to a model type.
			toModelPropertyMap.put("docCreateId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));
			SysCalendarShareGroupForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}

	public Class getModelClass() {
		return SysCalendarShareGroup.class;
	}

	public String getFdOrder() {
		return fdOrder;
	}
	
	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}
}
