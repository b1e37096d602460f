/*
 * Reuses PresentTag's test, calling its condition with false for the result.
 */
package com.selnotix.kmss.web.taglib.logic;

import javax.servlet.jsp.JspException;

public class NotPresentTag extends PresentTag {

	protected boolean condition() throws JspException {

		return condition(false);

	}

}
