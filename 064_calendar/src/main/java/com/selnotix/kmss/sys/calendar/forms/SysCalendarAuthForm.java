/*
 * Carries the readers, editors and modifiers of a calendar sharing record between the page and
 * SysCalendarAuth as id and name strings. reset clears them before each use. A lazily built
 * converter map turns the id strings into the model's organization-element lists.
 */
package com.selnotix.kmss.sys.calendar.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.calendar.model.SysCalendarAuth;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Request form for SysCalendarAuth (SysCalendarAuthAction): the readers, editors and modifiers of
 * the current user's calendars, as ids and names.
 */
public class SysCalendarAuthForm extends ExtendForm {

	/**
	 * Ids and names travel in pairs; the map below gives converters only to the id fields.
	 */
	private String authReaderIds = null;

	private String authReaderNames = null;

	private String authEditorIds = null;

	private String authEditorNames = null;

	private String authModifierIds = null;

	private String authModifierNames = null;

	private String fdEditorShareMemberIds = null;

	public String getAuthReaderIds() {
		return authReaderIds;
	}

	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	public String getAuthReaderNames() {
		return authReaderNames;
	}

	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	public String getAuthEditorNames() {
		return authEditorNames;
	}

	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	public String getAuthModifierIds() {
		return authModifierIds;
	}

	public void setAuthModifierIds(String authModifierIds) {
		this.authModifierIds = authModifierIds;
	}

	public String getAuthModifierNames() {
		return authModifierNames;
	}

	public void setAuthModifierNames(String authModifierNames) {
		this.authModifierNames = authModifierNames;
	}

	public String getFdEditorShareMemberIds() {
		return fdEditorShareMemberIds;
	}

	public void setFdEditorShareMemberIds(String fdEditorShareMemberIds) {
		this.fdEditorShareMemberIds = fdEditorShareMemberIds;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		authReaderIds = null;
		authReaderNames = null;
		authEditorIds = null;
		authEditorNames = null;
		authModifierIds = null;
		authModifierNames = null;
		fdEditorShareMemberIds = null;
		super.reset(mapping, request);
	}

	/**
	 * Shared by every instance and built on the first call. The map is filled in a local and only
	 * then assigned, so a reader never sees a half-filled map. Two threads arriving together may
	 * each build one; the later assignment wins, with equal content.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each converter reads the id string and fills the named model list with SysOrgElement
			// objects; for example, authReaderIds feeds authReaders.
			toModelPropertyMap.put("authReaderIds", new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
			toModelPropertyMap.put("authEditorIds", new FormConvertor_IDsToModelList("authEditors", SysOrgElement.class));
			toModelPropertyMap.put("authModifierIds", new FormConvertor_IDsToModelList("authModifiers", SysOrgElement.class));
			SysCalendarAuthForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}

	public Class getModelClass() {
		return SysCalendarAuth.class;
	}
}
