package com.selnotix.kmss.web.taglib.logic;

import javax.servlet.jsp.JspException;

/**
 * Compares the tested value with value: as numbers when both are numbers, else as texts (a
 * missing value is ""). Subclasses name the results (-1 less, 0 equal, 1 greater) they accept.
 */
public abstract class CompareTagBase extends ConditionalTagBase {

	private static final long serialVersionUID = 6028113549570239L;

	protected String value;

	public void setValue(String value) {
		this.value = value;
	}

	protected boolean condition(int desired1, int desired2)
			throws JspException {
		Object variable = lookupValue();
		String left = variable == null ? "" : variable.toString();
		String right = value == null ? "" : value;
		int result;
		try {
			result = Double.compare(Double.parseDouble(left), Double
					.parseDouble(right));
		} catch (NumberFormatException e) {
			result = left.compareTo(right);
		}
		result = Integer.signum(result);
		return result == desired1 || result == desired2;
	}

	@Override
	public void release() {
		super.release();
		value = null;
	}
}
