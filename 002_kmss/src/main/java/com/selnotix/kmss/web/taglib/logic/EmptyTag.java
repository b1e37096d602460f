/*
 * Decides emptiness by the type of the tested value and compares it with the wanted answer, so
 * condition(false) gives true when the value is not empty.
 */
package com.selnotix.kmss.web.taglib.logic;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import javax.servlet.jsp.JspException;

/**
 * Shows its body when the tested value is empty: missing, "", or an empty collection, map or
 * array.
 */
public class EmptyTag extends ConditionalTagBase {

	private static final long serialVersionUID = 1736408270365180L;

	@Override
	protected boolean condition() throws JspException {
		return condition(true);
	}

	protected boolean condition(boolean desired) throws JspException {
		Object value = lookupValue();
		boolean empty;
		if (value == null) {
			empty = true;
		} else if (value instanceof String) {
			empty = ((String) value).length() == 0;
		} else if (value instanceof Collection) {
			empty = ((Collection) value).isEmpty();
		} else if (value instanceof Map) {
			empty = ((Map) value).isEmpty();
		} else if (value.getClass().isArray()) {
			// Array.getLength counts primitive arrays as well as object arrays.
			empty = Array.getLength(value) == 0;
		} else {
			// Other objects, numbers and Boolean false among them, are never empty.
			empty = false;
		}
		return empty == desired;
	}
}
