/*
 * Radio layout with tag xform:select and no concentrate attribute.
 */
package com.selnotix.kmss.sys.property.mobile.builder.jsp;

public class MobileXformSelectTagBuilder extends MobileXformRadioTagBuilder {

	@Override
	protected String tagName() {
		return "xform:select";
	}
	
	@Override
	protected void concentrate(StringBuilder jsp) {
	}
	
}
