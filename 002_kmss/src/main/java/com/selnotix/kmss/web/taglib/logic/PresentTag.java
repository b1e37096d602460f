package com.selnotix.kmss.web.taglib.logic;

import javax.servlet.jsp.JspException;

/**
 * Shows its body when the tested value (cookie, header, parameter or bean property) is there.
 */
public class PresentTag extends ConditionalTagBase {

	private static final long serialVersionUID = 5571940828336021L;

	@Override
	protected boolean condition() throws JspException {
		return condition(true);
	}

	protected boolean condition(boolean desired) throws JspException {
		return (lookupValue() != null) == desired;
	}
}
