/*
 * Adds a JavaScript RowNumColModel constructor to the column list built by the parent HeadTag. The
 * parent's first flag decides whether a separating comma is needed.
 */
package com.selnotix.kmss.web.taglib.listview;

import javax.servlet.jsp.JspException;

/**
 * 序号列
 */
public class RowNumColumnTag extends ColumnTag  {

	
	private static final long serialVersionUID = 123563131243227487L;
	
	@Override
	public int doStartTag() throws JspException {
		HeadTag head = (HeadTag) getParent();
		boolean isFirst = head.isFirst();
		// Gives the column a default key when the page supplied none, before the label is read.
		if (getKey() == null) {
			setKey("page.serial");
		}
		String label = getLabel();
		if (isFirst) {
			head.setFirstFalse();
			// The label goes in raw between double quotes; a label Serial gives new
			// ListView.RowNumColModel("Serial").
			Utils.write(pageContext,
					new StringBuilder("new ListView.RowNumColModel(\"").append(label).append("\")").toString());

		} else {
			Utils.write(pageContext,
					new StringBuilder(",new ListView.RowNumColModel(\"").append(label).append("\")").toString());
		}
		release();
		return SKIP_BODY;
	}
}
