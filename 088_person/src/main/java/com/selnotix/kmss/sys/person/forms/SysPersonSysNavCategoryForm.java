/*
 * Form for a system navigation category whose links are SysPersonSysNavLinkForm objects and whose
 * model is SysPersonSysNavCategory. It adds an authorisation area, kept as an id and a name. reset
 * clears the area after the parent's reset, and the property map turns the area id into a
 * SysAuthArea on the model's authArea.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 系统导航分类表单。
 */
public class SysPersonSysNavCategoryForm extends AuthNavCategoryForm<SysPersonSysNavLinkForm>
		implements ISysAuthAreaForm {

	@Override
	public Class<?> getModelClass() {
		return SysPersonSysNavCategory.class;
	}

	@Override
	protected Class<SysPersonSysNavLinkForm> getLinkClass() {
		return SysPersonSysNavLinkForm.class;
	}

	protected String authAreaId = null;

	@Override
	public String getAuthAreaId() {
		return authAreaId;
	}

	@Override
	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	protected String authAreaName = null;

	@Override
	public String getAuthAreaName() {
		return authAreaName;
	}

	@Override
	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		this.authAreaId = null;
		this.authAreaName = null;
	}

	/**
	 * volatile, and the map is filled in a local variable before it is assigned, so another thread
	 * sees either null or a complete map; two threads may both build a map, and the last
	 * assignment wins.
	 */
	private static volatile FormToModelPropertyMap formToModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (formToModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("authAreaId",
					new FormConvertor_IDToModel("authArea", SysAuthArea.class));
			formToModelPropertyMap = map;
		}
		return formToModelPropertyMap;
	}
}
