/*
 * MyNav category form whose links bind to SysPersonMyNavLinkForm, which refers to a SysNav
 * category form and maps to SysPersonMyNavCategory.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.sys.person.model.SysPersonMyNavCategory;

public class SysPersonMyNavCategoryForm extends
		RefNavCategoryForm<SysPersonMyNavLinkForm, SysPersonSysNavCategoryForm> {

	public Class<?> getModelClass() {
		return SysPersonMyNavCategory.class;
	}

	@Override
	protected Class<SysPersonMyNavLinkForm> getLinkClass() {
		return SysPersonMyNavLinkForm.class;
	}
}
