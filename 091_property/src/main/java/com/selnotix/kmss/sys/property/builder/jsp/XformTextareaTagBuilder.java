/*
 * Renders the property as an xform:textarea, reusing the text builder with a wider and taller
 * style.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

public class XformTextareaTagBuilder extends XformTextTagBuilder implements ITagBuilder{

	@Override
	protected String tagName(){
		return "xform:textarea";
	}

	@Override
	protected String tagStyle(){
		return "width: 90%;height: 100px;";
	}
}
