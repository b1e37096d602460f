/*
 * Finds one attribute by key and decides from its type whether it holds anything. ActionMessages
 * count overall or for one property, and String and String[] count by length; any other type, null
 * included, counts as absent.
 */
package com.selnotix.kmss.web.taglib.logic;

import com.selnotix.kmss.web.Globals;
import com.selnotix.kmss.web.action.ActionMessages;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Shows its body when the request holds messages: the errors saved by an action, or its
 * messages when message is "true" (or those of the attribute name), optionally only those of
 * one property.
 */
public class MessagesPresentTag extends TagSupport {

	private static final long serialVersionUID = 9035571163892011L;

	protected String name;

	protected String property;

	protected String message;

	public void setName(String name) {
		this.name = name;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int doStartTag() throws JspException {
		return condition() ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	protected boolean condition() throws JspException {
		return condition(true);
	}

	protected boolean condition(boolean desired) throws JspException {
		// A given name wins; otherwise message, case ignored, picks the message key, and any other
		// value picks the error key.
		String key = name;
		if (key == null) {
			key = "true".equalsIgnoreCase(message) ? Globals.MESSAGE_KEY
					: Globals.ERROR_KEY;
		}
		// findAttribute looks in page, request, session and application scope, in that order, and
		// takes the first hit.
		Object value = pageContext.findAttribute(key);
		boolean present;
		if (value instanceof ActionMessages) {
			ActionMessages messages = (ActionMessages) value;
			present = property == null ? !messages.isEmpty() : messages
					.size(property) > 0;
		} else if (value instanceof String) {
			present = ((String) value).length() > 0;
		} else if (value instanceof String[]) {
			present = ((String[]) value).length > 0;
		} else {
			present = false;
		}
		// condition(false) turns the test round, giving true when nothing is there.
		return present == desired;
	}

	@Override
	public void release() {
		super.release();
		name = null;
		property = null;
		message = null;
	}
}
