/*
 * Link form for MyTab entries whose only addition is mapping to SysPersonMyTabLink.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.sys.person.model.SysPersonMyTabLink;

public class SysPersonMyTabLinkForm extends BaseNavLinkForm {

	public Class<?> getModelClass() {
		return SysPersonMyTabLink.class;
	}
}
