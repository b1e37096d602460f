/*
 * Persists a share group's name, order, description and members, together with its creator and
 * creation time. It exposes the creator to its form through two flattened paths added to the
 * inherited converter map.
 */
package com.selnotix.kmss.sys.calendar.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarShareGroupForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * A named group of persons a user shares calendars with; the members are kept as ';'-joined ids
 * and names.
 */
public class SysCalendarShareGroup extends BaseModel {

	protected String fdName;

	protected Long fdOrder;

	protected String fdDescription;

	/**
	 * Member ids and names are plain strings here; no list converter is mapped for them in this
	 * class.
	 */
	protected String fdGroupMemberIds;

	protected String fdGroupMemberNames;

	protected Date docCreateTime;

	protected SysOrgElement docCreator;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdGroupMemberIds() {
		return fdGroupMemberIds;
	}

	public void setFdGroupMemberIds(String fdGroupMemberIds) {
		this.fdGroupMemberIds = fdGroupMemberIds;
	}

	public String getFdGroupMemberNames() {
		return fdGroupMemberNames;
	}

	public void setFdGroupMemberNames(String fdGroupMemberNames) {
		this.fdGroupMemberNames = fdGroupMemberNames;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * Shared by all instances and built on the first call from the superclass map plus the creator
	 * entries. It is assigned to the field only once complete.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Nested paths flatten the creator for the form: its name goes into docCreatorName and
			// its id into docCreateId.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreateId");
			SysCalendarShareGroup.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	/**
	 * The form class that receives the values of the map above.
	 */
	public Class getFormClass() {
		return SysCalendarShareGroupForm.class;
	}
}
