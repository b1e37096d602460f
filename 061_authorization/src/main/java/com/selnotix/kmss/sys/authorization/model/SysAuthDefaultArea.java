/*
 * Stored link between an area and a login user, both held as references to other records. Its form
 * map adds the id and name of authArea and of loginUser to the base entries, producing authAreaId,
 * authAreaName, loginUserId and loginUserName. SysAuthDefaultAreaForm converts the two ids back
 * into references.
 */
package com.selnotix.kmss.sys.authorization.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.forms.SysAuthDefaultAreaForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * The area a user has chosen as default: one record per login user.
 */
public class SysAuthDefaultArea extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected SysAuthArea authArea;
	protected SysOrgPerson loginUser;

	public SysAuthArea getAuthArea() {
		return authArea;
	}

	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	public SysOrgPerson getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(SysOrgPerson loginUser) {
		this.loginUser = loginUser;
	}

	@Override
	public Class<?> getFormClass() {
		return SysAuthDefaultAreaForm.class;
	}

	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Lazily built shared map. A race only builds it twice, since the local map is filled
		// before it is published through the volatile field.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("authArea.fdId", "authAreaId");
			toFormPropertyMap.put("authArea.fdName", "authAreaName");
			toFormPropertyMap.put("loginUser.fdId", "loginUserId");
			toFormPropertyMap.put("loginUser.fdName", "loginUserName");
			SysAuthDefaultArea.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}
}
