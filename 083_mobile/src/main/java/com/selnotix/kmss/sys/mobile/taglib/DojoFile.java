/*
 * Includes the rendered output of an offline dojo template JSP in the page. getFile picks the
 * template path, TargetUrlContentAcquirer adjusts the URL and fetches its content, and doStartTag
 * prints it and skips the body. Any failure is logged and rethrown as a JspException.
 */
package com.selnotix.kmss.sys.mobile.taglib;

import com.selnotix.kmss.sys.ui.taglib.template.TargetUrlContentAcquirer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DojoFile extends TagSupport {
	private static final Log logger = LogFactory.getLog(DojoFile.class);

	@Override
	public int doStartTag() throws JspException {
		try {
			JspWriter out = pageContext.getOut();
			String html = getOutJsp();
			// Null content prints nothing rather than the text "null".
			if (html != null) {
				out.print(html);
			}
		} catch (Exception t) {
			logger.error(this.getClass().getName() + ":error:", t);
			throw new JspException(t);
		}
		return SKIP_BODY;
	}

	private String getOutJsp() throws JspException {
		String targetUrl = getFile();
		targetUrl = TargetUrlContentAcquirer.coverUrl(targetUrl, pageContext);
		TargetUrlContentAcquirer con = new TargetUrlContentAcquirer(targetUrl,
				pageContext);
		String html = con.acquireString();

		return html;
	}

	protected String getFile() throws JspTagException {

		String path = "/sys/mobile/template/offline/";
		String file = "dojo.jsp";
		// The request attribute "sys-mobile-for" selects a variant: a value of "ios" gives
		// "/sys/mobile/template/offline/dojo4ios.jsp", and no attribute gives dojo.jsp. The value
		// is cast to String.
		Object pckfor = pageContext.getAttribute("sys-mobile-for",
				PageContext.REQUEST_SCOPE);
		if (pckfor != null) {
			String _pkgfor = (String) pckfor;
			file = "dojo4" + _pkgfor + ".jsp";

		}
		return path + file;
	}

}
