/*
 * Link form for the system navigation, converted to and from SysPersonSysNavLink; all of its
 * fields come from BaseNavLinkForm.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.sys.person.model.SysPersonSysNavLink;

/**
 * SysPersonSysNavLink的表单。
 */
public class SysPersonSysNavLinkForm extends BaseNavLinkForm {

	@Override
	public Class<?> getModelClass() {
		return SysPersonSysNavLink.class;
	}
}
