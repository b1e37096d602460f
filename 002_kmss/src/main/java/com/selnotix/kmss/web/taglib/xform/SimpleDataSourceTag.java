/*
 * Produces at most one option from the tag's own attributes and body. doStartTag asks for the body
 * to be buffered, and doAfterBody keeps its trimmed text. acquireResult then combines value, the
 * resolved display text and isDefault into a single DataSourceType.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

/**     
 * 静态数据源类
 */
public class SimpleDataSourceTag extends AbstractDataSourceTag {

	protected String value = null;

	protected String bundle = null;

	protected String textKey = null;

	protected Boolean isDefault = false;

	protected String text = null;

	protected List<DataSourceType> acquireResult() throws JspException {
		List<DataSourceType> result = new ArrayList<DataSourceType>();
		DataSourceType dsType = new DataSourceType();
		String text = text();
		// An entry is added when either the text or the value is non-empty. Because text falls
		// back to value, this only returns an empty list when the tag has no usable body, key or
		// value.
		if (!StringUtil.isNull(text) || !StringUtil.isNull(value)) {
			dsType.setValue(value);
			dsType.setName(text);
			dsType.setIsDefault(isDefault);
			result.add(dsType);
		}
		return result;
	}

	public int doStartTag() throws JspException {
		// Clears text captured on a previous use of this instance before the new body is read.
		text = null;
		// Buffering makes bodyContent available to doAfterBody.
		return (EVAL_BODY_BUFFERED);
	}

	public int doAfterBody() throws JspException {
		if (bodyContent != null) {
			String bodyText = bodyContent.getString();
			if (bodyText != null) {
				bodyText = bodyText.trim();
				// A body of only whitespace leaves text null, so the key or the value supplies the
				// name instead.
				if (bodyText.length() > 0) {
					text = bodyText;
				}
			}
		}
		// Skipping the body after the first pass means it is evaluated only once.
		return (SKIP_BODY);
	}

	protected String text() throws JspException {
		// The body text wins, then the resource string for textKey in bundle under the request's
		// locale, then value. For example, with no body and no textKey, value "1" gives the name
		// "1".
		String optionText = text;
		if (optionText == null && textKey != null) {
			optionText = ResourceUtil.getString(textKey, bundle, pageContext
					.getRequest().getLocale());
		}
		if (optionText == null) {
			optionText = value;
		}
		return optionText;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public void setTextKey(String textKey) {
		this.textKey = textKey;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void release() {
		super.release();
		value = null;
		bundle = null;
		textKey = null;
		isDefault = false;
		text = null;
	}
}
