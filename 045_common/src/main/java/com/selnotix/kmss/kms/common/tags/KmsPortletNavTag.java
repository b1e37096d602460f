/*
 * Captures its body as custom navigation markup and registers itself with the enclosing tab
 * portlet tag, which writes that markup out later; nothing is written here.
 */
package com.selnotix.kmss.kms.common.tags;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * 自定义导航模板
 */
public class KmsPortletNavTag extends SimpleTagSupport {

	private StringWriter sw = new StringWriter();

	public StringWriter getBodyHtml() {
		return sw;
	}

	private KmsTabPortletTag getTabParent() {
		return (KmsTabPortletTag) findAncestorWithClass(this,
				KmsTabPortletTag.class);
	}

	public void doTag() throws JspException, IOException {

		getJspContext().getOut();

		JspFragment f = getJspBody();
		if (f != null) {
			f.invoke(sw);
		}

		// The body is already evaluated before this check, so misuse still fails with a
		// JspException rather than rendering.
		KmsTabPortletTag tabs = getTabParent();
		if (tabs == null) {
			throw new JspException(
					"A Kms:PortletNav tag must be encapsulated inside a Kms:TabPortlet tag.");
		}
		tabs.setNav(this);

	}

}
