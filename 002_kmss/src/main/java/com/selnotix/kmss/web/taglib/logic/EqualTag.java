/*
 * Answers the tag's test by calling CompareTagBase's two-argument condition with 0 and 0.
 */
package com.selnotix.kmss.web.taglib.logic;

import javax.servlet.jsp.JspException;

public class EqualTag extends CompareTagBase {

	protected boolean condition() throws JspException {

		return condition(0, 0);

	}
}
