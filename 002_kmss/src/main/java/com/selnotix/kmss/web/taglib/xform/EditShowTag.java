/*
 * Includes the tag body only when prepareShowStatus reports edit; any other status skips the body.
 */
package com.selnotix.kmss.web.taglib.xform;

import javax.servlet.jsp.JspException;

/**
 * 仅在编辑状态下输出标签体
 */
public class EditShowTag extends AbstractDataBoundFormElementTag {

	/** 
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag() 
	 */
	@Override
	public int doStartTag() throws JspException {
		String showStatus = prepareShowStatus();
		if ("edit".equals(showStatus)) {
			return EVAL_BODY_INCLUDE;
		}
		return SKIP_BODY;
	}

}
