package com.selnotix.kmss.web.taglib.listview;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A cell of a row: the value as given, or the property of the row bean, written into the row's
 * data (JSON array or XML cell).
 */
public class CellTag extends BodyTagSupport {

	private static final long serialVersionUID = 2750319463802817L;

	private String property;

	private Object value;

	public void setProperty(String property) {
		this.property = property;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return the cell value as text, escaped for a JSON string
	 */
	protected String getColumnData() throws JspException {
		return StringEscapeUtils.escapeJson(getText());
	}

	private String getText() throws JspException {
		Object data = value;
		if (data == null && property != null) {
			RowsTag rows = (RowsTag) getParent();
			Object bean = pageContext.getAttribute(rows.getVar());
			if (bean != null) {
				try {
					data = PropertyUtils.getProperty(bean, property);
				} catch (org.apache.commons.beanutils.NestedNullException e) {
					data = null;
				} catch (Exception e) {
					throw new JspException(e);
				}
			}
		}
		return data == null ? "" : data.toString();
	}

	protected void writeColumnDataByXML() throws JspException {
		Utils.write(pageContext, "<cell><![CDATA["
				+ getText().replace("]]>", "]]]]><![CDATA[>") + "]]></cell>");
	}

	@Override
	public int doEndTag() throws JspException {
		RowsTag rows = (RowsTag) getParent();
		if (rows.isXml()) {
			writeColumnDataByXML();
		} else {
			Utils.write(pageContext, (rows.getFirst() ? "data:[\"" : ",\"")
					+ getColumnData() + "\"");
		}
		rows.setFirstFalse();
		release();
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		property = null;
		value = null;
		super.release();
	}
}
