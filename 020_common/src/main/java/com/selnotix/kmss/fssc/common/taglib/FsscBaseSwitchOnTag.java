/*
 * Shows a JSP tag body when the system switch named by property reads 1. The parsed switch value
 * itself is returned as the doStartTag result.
 */
package com.selnotix.kmss.fssc.common.taglib;

import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FsscBaseSwitchOnTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	private String property;

	public void setProperty(String property) {
		this.property = property;
	}

	@Override
	public int doStartTag() throws JspException {
		if (StringUtil.isNotNull(property)) {
			try {
				return Integer.valueOf(FsscBaseUtil.getSwitchValue(property));
			} catch (NumberFormatException e) {
				return 0;
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
}
