package com.selnotix.kmss.web.taglib.listview;

import com.selnotix.kmss.util.ResourceUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A column of a table head: its title (the text of the resource key, or title as given) and
 * the property it sorts by.
 */
public class ColumnTag extends BodyTagSupport {

	private static final long serialVersionUID = 8801243671220934L;

	private String key;

	private String title;

	private String sort;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	/**
	 * @return the column title, escaped for a script string
	 */
	public String getLabel() {
		String label = title;
		if (label == null && key != null) {
			label = ResourceUtil.getString(key, pageContext.getRequest()
					.getLocale());
		}
		return StringEscapeUtils.escapeEcmaScript(label == null ? "" : label);
	}

	@Override
	public int doStartTag() throws JspException {
		HeadTag head = (HeadTag) getParent();
		StringBuilder sb = new StringBuilder(head.isFirst() ? "" : ",");
		head.setFirstFalse();
		sb.append("new ListView.ColModel(\"").append(getLabel()).append("\"");
		if (sort != null) {
			sb.append(", \"").append(StringEscapeUtils.escapeEcmaScript(sort))
					.append("\"");
		}
		Utils.write(pageContext, sb.append(")"));
		release();
		return SKIP_BODY;
	}

	@Override
	public void release() {
		key = null;
		title = null;
		sort = null;
		super.release();
	}
}
