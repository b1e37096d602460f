/*
 * Works as the inverse of the switch-on tag: it shows the body unless the named system switch
 * reads 1.
 */
package com.selnotix.kmss.fssc.common.taglib;

import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FsscBaseSwitchOffTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	private String property;

	public void setProperty(String property) {
		this.property = property;
	}

	@Override
	public int doStartTag() throws JspException {
		if (StringUtil.isNotNull(property)) {
			try {
				int intValue = Integer.valueOf(FsscBaseUtil
						.getSwitchValue(property));
				// A switch value of "1" gives 0 (skip body) and any other number gives 1. A
				// missing property or an unparsable value also gives 1.
				return intValue == 1 ? 0 : 1;
			} catch (NumberFormatException e) {
				return 1;
			} catch (Exception e) {
				return 1;
			}
		}
		return 1;
	}
}
