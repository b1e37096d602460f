/*
 * Radio tag output with the tag name changed to xform:checkbox.
 */
package com.selnotix.kmss.sys.property.mobile.builder.jsp;

public class MobileXformCheckTagBuilder extends MobileXformRadioTagBuilder {

	@Override
	protected String tagName() {
		return "xform:checkbox";
	}

}
