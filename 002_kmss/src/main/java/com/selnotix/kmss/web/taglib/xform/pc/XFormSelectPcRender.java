/*
 * Renders an XFormSelectTag as HTML for a PC page by appending markup to the caller's StringBuffer
 * in editing, hidden, read-only or view mode. Editing and read-only modes build a select from the
 * tag's option list, and prepareOneOption decides which options are marked selected. When the
 * tag's text-show flag is set, the display text travels under the tag's text property instead of
 * being looked up in the option list. Read-only mode ends by calling hidden mode, because a
 * disabled select is not submitted with its form and the hidden inputs carry the value.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;
import com.selnotix.kmss.web.taglib.xform.XFormSelectTag;

import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class XFormSelectPcRender extends SelectPcRender {

	/**
	 * Refers to the same object passed to the superclass as fieldTag, held with its concrete type
	 * for the select-specific getters.
	 */
	private XFormSelectTag xFormSelect = null;

	public XFormSelectPcRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		xFormSelect = (XFormSelectTag) fieldTag;
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		results.append("<select");
		prepareName(results);
		prepareAdditionalAttributes(results);
		prepareValidation(results);
		prepareStyle(results);
		prepareClassName(results);
		String value = acquireValue();
		String textValue = acquireValue(xFormSelect.getTextProperty(), "");

		prepareAttribute(results, "value", value);
		prepareAttribute(results, "textValue", textValue);
		prepareAttribute(results, "textName", xFormSelect.getTextProperty());
		prepareAttribute(results, "bindDom", xFormSelect.getBindDom());
		results.append(">");

		// Without text show every configured option is written; with text show the select gets a
		// single option built from the current value and text.
		if (!xFormSelect.isTextShow()) {
			// Placeholder option with an empty value, its label localized for the request locale,
			// placed before the real options.
			if (xFormSelect.isShowPleaseSelect()) {
				String firstOption = ResourceUtil.getString("page.firstOption",
						pageContext.getRequest().getLocale());
				results.append("<option value=\"\">").append(firstOption)
						.append("</option>");
			}
			String defaultValue = acquireValue();
			for (int i = 0, optSize = xFormSelect.getOptions().size(); i < optSize; i++) {
				prepareOneOption(results, xFormSelect.getOptions().get(i),
						defaultValue);
			}
		} else {
			if (StringUtil.isNull(value)) {
				// 值为空的情况下，默认显示“请选择”
				String firstOption = ResourceUtil.getString("page.firstOption",
						pageContext.getRequest().getLocale());
				results.append("<option value=\"\">").append(firstOption)
						.append("</option>");
			} else {
				// Value and text are escaped because they go into a single-quoted attribute and
				// the option body; an unescaped quote in the value would end the attribute early.
				results.append("<option value='")
						.append(escapeHtml(value)).append("'>");
				results.append(escapeHtml(textValue)).append("</option>");
			}
		}

		results.append("</select>");
		// Companion hidden input named by the text property; no value attribute is written for it
		// here.
		if (xFormSelect.isTextShow()) {
			results.append("<input type='hidden'");
			this.prepareAttribute(results, "name",
					xFormSelect.getTextProperty());
			results.append("/>");
		}

		prepareRequired(results);
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		// Hidden mode writes the field as a hidden input and, with text show, a second hidden
		// input named by the text property.
		results.append("<input");
		prepareName(results);
		prepareAttribute(results, "textName", xFormSelect.getTextProperty());
		prepareValue(results);
		prepareAdditionalAttributes(results);
		prepareType(results, "hidden");
		results.append(" />");
		if (xFormSelect.isTextShow()) {
			results.append("<input");
			prepareAttribute(results, "name", xFormSelect.getTextProperty());
			prepareValue(results);
			prepareAdditionalAttributes(results);
			prepareType(results, "hidden");
			results.append(" />");
		}
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		// The disabled select shows which option is chosen, but it has no name-based value,
		// validation or change handler; the inputs from hidden mode follow it.
		results.append("<select");
		prepareReadOnlyName(results);
		prepareAdditionalAttributes(results);
		prepareClassName(results);
		prepareStyle(results);
		this.prepareAttribute(results, "textName", xFormSelect.getTextProperty());
		results.append(" disabled>");

		String defaultValue = acquireValue();
		for (int i = 0, optSize = xFormSelect.getOptions().size(); i < optSize; i++) {
			prepareOneOption(results, xFormSelect.getOptions().get(i),
					defaultValue);
		}

		results.append("</select>");
		renderElementInHiddenMode(results);
	}

	/**
	 * 描述：添加一项下拉框
	 * 
	 * @param results
	 * @param option
	 * @param defaultValue
	 * @throws JspException
	 */
	private void prepareOneOption(StringBuffer results, DataSourceType option,
			String defaultValue) throws JspException {
		// Example: defaultValue "2" with options "1" and "2" marks only "2"; with an empty
		// defaultValue each option whose isDefault flag is true is marked instead.
		results.append("<option");
		String optValue = option.getValue();
		Boolean selected = StringUtil.isNull(defaultValue) ? option
				.getIsDefault().booleanValue() : optValue.equals(defaultValue);
		if (selected) {
			results.append(" selected");
		}
		prepareValue(results, null, optValue);
		results.append(">").append(option.getName()).append("</option>");
	}

	/**
	 * 描述：处理onValueChange属性
	 * 
	 * @param results
	 * @throws JspException
	 */
	@Override
	protected void prepareOnValueChange(StringBuffer results)
			throws JspException {
		// An empty handler name writes no onchange; "onTypeChange" becomes
		// onchange="onTypeChange(this.value, this);".
		if (StringUtil.isNull(xFormSelect.getOnValueChange())) {
			return;
		}
		this.prepareAttribute(results, "onchange", new StringBuilder(
				String.valueOf(xFormSelect.getOnValueChange())).append("(this.value, this);").toString());
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		// View mode always writes the hidden input first, then a visible label.
		results.append("<input");
		prepareName(results);
		prepareAttribute(results, "textName", xFormSelect.getTextProperty());
		prepareValue(results);
		prepareAdditionalAttributes(results);
		prepareType(results, "hidden");
		results.append(" />");
		if (!xFormSelect.isTextShow()) {
			// An empty span named by the property precedes the label of the first option whose
			// value equals the tag's own value; the return stops at that match, and nothing
			// follows the span when no option matches.
			results.append("<span name=").append(xFormSelect.getProperty())
					.append(">").append("</span>");
			Iterator iterator = xFormSelect.getOptions().iterator();
			while (iterator.hasNext()) {
				DataSourceType option = (DataSourceType) iterator.next();
				String optValue = option.getValue();
				if (optValue.equals(xFormSelect.getValue())) {
					results.append(option.getName());
					return;
				}
			}
		} else {
			String text = acquireValue(xFormSelect.getTextProperty(), "");
			results.append(escapeHtml(text));
		}

	}

	/**
	 * Encodes the five HTML-special characters; null stays null. Example: a<b&'c' becomes
	 * a&lt;b&amp;&#39;c&#39;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
