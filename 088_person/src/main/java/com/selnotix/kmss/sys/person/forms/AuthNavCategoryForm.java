/*
 * Abstract nav category form that adds editor and push-target fields, each held as an id string
 * and a name string. The push type controls visibility: when it is "2", both push getters return
 * null, so conversion sees no push ids. A lazily built, class-wide property map extends the
 * parent's map so that both id strings become lists of SysOrgElement.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public abstract class AuthNavCategoryForm<Link extends BaseNavLinkForm>
		extends BaseNavCategoryForm<Link> {
	
	/**
	 * Defaults to "1" on construction, but reset sets it to null. The push getters treat null like
	 * any other value except "2".
	 */
	private java.lang.String fdPushType = "1";
	
	public java.lang.String getFdPushType() {
		return fdPushType;
	}

	public void setFdPushType(java.lang.String fdPushType) {
		this.fdPushType = fdPushType;
	}

	private String authEditorIds = null;

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	private String authEditorNames = null;

	public String getAuthEditorNames() {
		return authEditorNames;
	}

	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	private String fdPushElementIds = null;
	private String fdPushElementNames = null;

	/**
	 * Example: with type "2" and ids stored, this returns null while the field keeps its value, so
	 * switching the type back exposes the ids again.
	 */
	public String getFdPushElementIds() {
		if ("2".equals(getFdPushType()))
			return null;
		return fdPushElementIds;
	}

	public void setFdPushElementIds(String fdPushElementIds) {
		this.fdPushElementIds = fdPushElementIds;
	}

	public String getFdPushElementNames() {
		if ("2".equals(getFdPushType()))
			return null;
		return fdPushElementNames;
	}

	public void setFdPushElementNames(String fdPushElementNames) {
		this.fdPushElementNames = fdPushElementNames;
	}

	/**
	 * One static field serves every subclass of this generic form; volatile makes a completed map
	 * visible to other threads.
	 */
	private static volatile FormToModelPropertyMap formToModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built locally and published only when complete. Concurrent first calls may
		// each build one, and the last assignment wins.
		if (formToModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The parent's mappings are copied first, so the two entries below add to them or
			// replace keys of the same name.
			map.putAll(super.getToModelPropertyMap());
			map.put("authEditorIds",
					new FormConvertor_IDsToModelList("authEditors",
							SysOrgElement.class));
			map.put("fdPushElementIds",
					new FormConvertor_IDsToModelList("fdPushElements",
							SysOrgElement.class));
			formToModelPropertyMap = map;
		}
		return formToModelPropertyMap;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		this.authEditorIds = null;
		this.authEditorNames = null;
		this.fdPushElementIds = null;
		this.fdPushElementNames = null;
		// The push type is also cleared to null, so a reset form no longer carries the "1"
		// default.
		this.fdPushType = null;
	}

}
