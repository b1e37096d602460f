/*
 * Tests the text of the value with String startsWith, endsWith or contains. For example
 * "report.pdf" with value "pdf" matches at "end" or anywhere, but not at "start".
 */
package com.selnotix.kmss.web.taglib.logic;

import javax.servlet.jsp.JspException;

/**
 * Shows its body when the tested value contains value; location "start" or "end" asks for it at
 * that end only.
 */
public class MatchTag extends ConditionalTagBase {

	private static final long serialVersionUID = 8190235764152047L;

	protected String value;

	protected String location;

	public void setValue(String value) {
		this.value = value;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	protected boolean condition() throws JspException {
		return condition(true);
	}

	protected boolean condition(boolean desired) throws JspException {
		Object variable = lookupValue();
		// A missing tested value or a missing value attribute counts as no match, whichever answer
		// is wanted.
		if (variable == null || value == null) {
			return !desired;
		}
		String text = variable.toString();
		boolean matched;
		// location is compared exactly, so null, "Start" or any other text means anywhere.
		if ("start".equals(location)) {
			matched = text.startsWith(value);
		} else if ("end".equals(location)) {
			matched = text.endsWith(value);
		} else {
			matched = text.contains(value);
		}
		return matched == desired;
	}

	@Override
	public void release() {
		super.release();
		value = null;
		location = null;
	}
}
