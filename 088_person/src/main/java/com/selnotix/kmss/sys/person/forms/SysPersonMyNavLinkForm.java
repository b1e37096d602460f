/*
 * Link form for a person's own navigation, converted to and from SysPersonMyNavLink; every field
 * comes from BaseNavLinkForm.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.sys.person.model.SysPersonMyNavLink;

/**
 * SysPersonMyNavLink的表单。
 */
public class SysPersonMyNavLinkForm extends BaseNavLinkForm {

	@Override
	public Class<?> getModelClass() {
		return SysPersonMyNavLink.class;
	}
}
