/*
 * Writes one data cell for the current row of the parent RowsTag. The body is evaluated first, so
 * it can produce the cell value. The cell itself is written in doEndTag: XML mode uses
 * writeColumnDataByXML from CellTag, and otherwise the value is written as a quoted JSON string.
 */
package com.selnotix.kmss.web.taglib.listview;

import javax.servlet.jsp.JspException;

/**
 * 数据单元格标签
 * 
 */
public class SelectCellTag extends CellTag {
	private static final long serialVersionUID = 1232340857537487L;

	@Override
	public int doStartTag() throws JspException {
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		RowsTag rows = (RowsTag) getParent(); // 获得上级数据标签
		if (rows.isXml()) {
			writeColumnDataByXML();
		} else {
			if (rows.getFirst()) {
				// The value is inserted between quotes as is; the row's first cell also opens the
				// data array.
				Utils.write(pageContext, new StringBuilder("data:[\"")
						.append(getColumnData()).append("\"").toString());
			} else {
				Utils.write(pageContext, new StringBuilder(",\"")
						.append(getColumnData()).append("\"").toString());
			}
		}
		// Cleared in both modes so that later cells in the same row prepend a comma.
		rows.setFirstFalse();
		release();
		return SKIP_BODY;
	}

	

	
}
