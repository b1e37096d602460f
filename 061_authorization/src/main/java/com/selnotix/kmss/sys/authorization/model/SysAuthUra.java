/*
 * Persistent record that joins one role, one area and one organization element.
 * getToFormPropertyMap flattens the id and name of each of those three references into
 * SysAuthUraForm properties, on top of the parent's mappings.
 */
package com.selnotix.kmss.sys.authorization.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.forms.SysAuthUraForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class SysAuthUra extends BaseModel {

	private static final long serialVersionUID = 6326795934552269636L;

	protected SysAuthRole authRole;
	protected SysAuthArea authArea;
	protected SysOrgElement orgElement;

	public SysAuthRole getAuthRole() {
		return authRole;
	}

	public void setAuthRole(SysAuthRole authRole) {
		this.authRole = authRole;
	}

	public SysAuthArea getAuthArea() {
		return authArea;
	}

	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	public SysOrgElement getOrgElement() {
		return orgElement;
	}

	public void setOrgElement(SysOrgElement orgElement) {
		this.orgElement = orgElement;
	}

	public Class<?> getFormClass() {
		return SysAuthUraForm.class;
	}

	private static volatile ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Reads the volatile field once and works only with the local copy, so this call always
		// returns a complete map even if another thread assigns the cache at the same time.
		ModelToFormPropertyMap map = toFormPropertyMap;
		if (map == null) {
			map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("authRole.fdId", "authRoleId");
			map.put("authRole.fdName", "authRoleName");
			map.put("authArea.fdId", "authAreaId");
			map.put("authArea.fdName", "authAreaName");
			map.put("orgElement.fdId", "orgElementId");
			map.put("orgElement.fdName", "orgElementName");
			// Assigned after all entries are in. Concurrent first calls may each build an equal
			// map, and the last assignment stays.
			toFormPropertyMap = map;
		}
		return map;
	}
}
