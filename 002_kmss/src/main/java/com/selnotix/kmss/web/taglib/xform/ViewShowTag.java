/*
 * Includes its body only when the resolved show status is view or readOnly; any other status skips
 * the body.
 */
package com.selnotix.kmss.web.taglib.xform;

import javax.servlet.jsp.JspException;

/**
 * 只读模式可见标签
 * 
 */
public class ViewShowTag extends AbstractDataBoundFormElementTag {

	@Override
	public int doStartTag() throws JspException {
		String showStatus = prepareShowStatus();
		if ("view".equals(showStatus) || "readOnly".equals(showStatus)) {
			return EVAL_BODY_INCLUDE;
		}
		return SKIP_BODY;
	}

}
