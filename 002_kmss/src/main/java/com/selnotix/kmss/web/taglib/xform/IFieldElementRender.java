/*
 * Produces the markup string for a form field and may throw JspException.
 */
package com.selnotix.kmss.web.taglib.xform;

import javax.servlet.jsp.JspException;

/**
 * 渲染readOnly或edit
 */
public interface IFieldElementRender {
	
	public String renderInputElement() throws JspException;
}
