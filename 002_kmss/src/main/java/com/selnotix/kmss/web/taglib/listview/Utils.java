/*
 * Holds the output helpers of the list view tags. write and flush go through the page's JspWriter
 * and turn its IOException into a JspException, and the content type setters mark the response as
 * UTF-8 XML or JSON.
 */
package com.selnotix.kmss.web.taglib.listview;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Output helpers of the list view tags.
 */
class Utils {

	static void write(PageContext pageContext, CharSequence text)
			throws JspException {
		try {
			pageContext.getOut().write(text.toString());
		} catch (IOException e) {
			throw new JspException(e);
		}
	}

	static void flush(PageContext pageContext) throws JspException {
		try {
			pageContext.getOut().flush();
		} catch (IOException e) {
			throw new JspException(e);
		}
	}

	static void setContentTypeXML(PageContext pageContext) {
		pageContext.getResponse().setContentType("text/xml; charset=UTF-8");
	}

	static void setContentTypeJSON(PageContext pageContext) {
		pageContext.getResponse().setContentType(
				"application/json; charset=UTF-8");
	}
}
