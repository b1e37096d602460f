/*
 * Adds a SelectColModel constructor to the column-model list of the parent HeadTag. A leading
 * comma is written unless the head reports that this is its first column.
 */
package com.selnotix.kmss.web.taglib.listview;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 选择器列
 * 
 */
public class SelectColumnTag extends BodyTagSupport {
	private static final long serialVersionUID = 123234212434689387L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void release() {
		name = null;
	}

	@Override
	public int doStartTag() throws JspException {
		// The tag must be nested directly in a HeadTag; otherwise the cast throws
		// ClassCastException.
		HeadTag head = (HeadTag) getParent();
		boolean isFirst = head.isFirst();
		if (isFirst) {
			head.setFirstFalse();
			Utils.write(pageContext, "new ListView.SelectColModel()");

		} else {
			Utils.write(pageContext, ",new ListView.SelectColModel()");
		}
		// Resets name right after output, so a reused instance starts without the previous value.
		release();
		return SKIP_BODY;
	}
}
