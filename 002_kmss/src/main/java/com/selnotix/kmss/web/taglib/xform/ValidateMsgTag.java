/*
 * Writes a hidden validation-message box for one property when the tag starts, and skips the tag
 * body.
 */
package com.selnotix.kmss.web.taglib.xform;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 提示验证错误信息标签
 * 
 */

public class ValidateMsgTag extends BodyTagSupport {

	protected String property = null;

	public int doStartTag() throws JspException {
		TagUtils.write(pageContext, this.renderInputElement());
		return SKIP_BODY;
	}

	/**
	 * The box id is "advice-" plus the property, so a null property gives "advice-null". The
	 * message cell holds the literal placeholder {ShowMsg}.
	 */
	public String renderInputElement()
			throws JspException {
		StringBuffer results = new StringBuffer(
				"<div class=\"validation-advice\"");
		results.append(" id=\"advice-").append(property).append("\"");
		results.append(" style=\"display:none\" ocn=\"\">");
		results.append("<table class=\"validation-table\"><tr>");
		results
				.append(
				"<td class=\"validation-advice-img\" valign=\"top\">\u00D7</td>");
		results
				.append(
				"<td class=\"validation-advice-msg\">{ShowMsg}</td>");
		results.append("</tr></table></div>");
		return results.toString();
	}

	public void setProperty(String property) {
		this.property = property;
	}

}
