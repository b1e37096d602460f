/*
 * Writes the row-number cell of the current row inside a parent RowsTag: an empty cell element for
 * XML, otherwise an empty string entry.
 */
package com.selnotix.kmss.web.taglib.listview;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 列表视图行序号
 * 
 */
public class RowNumCellTag extends BodyTagSupport {
	private static final long serialVersionUID = 1232340984467487L;

	@Override
	public int doStartTag() throws JspException {
		RowsTag rows = (RowsTag) getParent(); // 获得上级数据标签
		if (rows.isXml()) {
			Utils.write(pageContext, "<cell />");
		} else if (rows.getFirst()) {
			rows.setFirstFalse();
			Utils.write(pageContext, "data:[\"\"");
		} else {
			Utils.write(pageContext, ",\"\"");
		}
		release();
		return SKIP_BODY;

	}

}
