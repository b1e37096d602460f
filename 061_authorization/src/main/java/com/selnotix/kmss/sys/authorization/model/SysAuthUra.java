package com.selnotix.kmss.sys.authorization.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.forms.SysAuthUraForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * Associates a role, an area and an org element.
 */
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

	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once and shared by all instances. Base entries go in first, then each reference is
		// flattened to its id and name.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("authRole.fdId", "authRoleId");
			toFormPropertyMap.put("authRole.fdName", "authRoleName");
			toFormPropertyMap.put("authArea.fdId", "authAreaId");
			toFormPropertyMap.put("authArea.fdName", "authAreaName");
			toFormPropertyMap.put("orgElement.fdId", "orgElementId");
			toFormPropertyMap.put("orgElement.fdName", "orgElementName");
		}
		return toFormPropertyMap;
	}
}
