/*
 * Link form for an imported URL; it only binds BaseNavLinkForm to the SysPersonSysTabLink model.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.sys.person.model.SysPersonSysTabLink;

/**
 * 引入的url
 * 
 */
public class SysPersonSysTabLinkForm extends BaseNavLinkForm {
	
	@Override
	public Class<?> getModelClass() {
		return SysPersonSysTabLink.class;
	}
}
