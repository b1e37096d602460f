/*
 * Reuses MessagesPresentTag's test, calling its condition with false to produce this tag's result.
 */
package com.selnotix.kmss.web.taglib.logic;

import javax.servlet.jsp.JspException;

public class MessagesNotPresentTag extends MessagesPresentTag {

	protected boolean condition() throws JspException {

		return condition(false);

	}


}
