/*
 * Stores who may read, edit and modify a user's calendars as lists of organization elements. A
 * lazily built converter map hands those lists to SysCalendarAuthForm as paired id and name
 * strings.
 */
package com.selnotix.kmss.sys.calendar.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarAuthForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's calendar sharing record: who may read, edit and modify the calendars of its creator.
 */
public class SysCalendarAuth extends BaseCreateInfoModel {

	/**
	 * The lists start empty rather than null, so a new record can be read before any setter runs.
	 */
	protected List<SysOrgElement> authReaders = new ArrayList<>();

	protected List<SysOrgElement> authEditors = new ArrayList<>();

	protected List<SysOrgElement> authModifiers = new ArrayList<>();

	protected String fdEditorShareMemberIds;

	public List<SysOrgElement> getAuthReaders() {
		return authReaders;
	}

	public void setAuthReaders(List<SysOrgElement> authReaders) {
		this.authReaders = authReaders;
	}

	public List<SysOrgElement> getAuthEditors() {
		return authEditors;
	}

	public void setAuthEditors(List<SysOrgElement> authEditors) {
		this.authEditors = authEditors;
	}

	public List<SysOrgElement> getAuthModifiers() {
		return authModifiers;
	}

	public void setAuthModifiers(List<SysOrgElement> authModifiers) {
		this.authModifiers = authModifiers;
	}

	public String getFdEditorShareMemberIds() {
		return fdEditorShareMemberIds;
	}

	public void setFdEditorShareMemberIds(String fdEditorShareMemberIds) {
		this.fdEditorShareMemberIds = fdEditorShareMemberIds;
	}

	/**
	 * Built once for all instances on the first call and assigned only after every converter is
	 * in. Concurrent first calls may each build it, with the same content.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each list becomes two form fields: the fdId values go to the field before the colon
			// and the fdName values to the one after. For example, authReaders fills authReaderIds
			// and authReaderNames.
			toFormPropertyMap.put("authReaders", new ModelConvertor_ModelListToString("authReaderIds:authReaderNames", "fdId:fdName"));
			toFormPropertyMap.put("authEditors", new ModelConvertor_ModelListToString("authEditorIds:authEditorNames", "fdId:fdName"));
			toFormPropertyMap.put("authModifiers", new ModelConvertor_ModelListToString("authModifierIds:authModifierNames", "fdId:fdName"));
			SysCalendarAuth.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	/**
	 * Pairs with SysCalendarAuthForm.getModelClass, which names this class.
	 */
	public Class getFormClass() {
		return SysCalendarAuthForm.class;
	}
}
