package com.selnotix.kmss.web.taglib.listview;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * The column models of a table: the column tags inside write their models into the array named
 * by the table's varColumnModel, separated by commas. Written only when the table writes its
 * model.
 */
public class HeadTag extends BodyTagSupport {

	private static final long serialVersionUID = 4209318852304756L;

	private boolean first = true;

	public boolean isFirst() {
		return first;
	}

	public void setFirstFalse() {
		first = false;
	}

	@Override
	public int doStartTag() throws JspException {
		TableTag table = (TableTag) getParent();
		if (!table.isWriteModel()) {
			return SKIP_BODY;
		}
		first = true;
		Utils.write(pageContext, "var " + table.getVarColumnModel() + " = [");
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		TableTag table = (TableTag) getParent();
		if (table.isWriteModel()) {
			Utils.write(pageContext, "];\n");
		}
		release();
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		first = true;
		super.release();
	}
}
