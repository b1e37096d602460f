/*
 * Builds the HTML attribute text for form field tags on PC pages: each prepare method reads a
 * setting from the field tag and appends it to the caller's StringBuffer through prepareAttribute.
 * Subclasses supply prepareOnValueChange, which prepareAdditionalAttributes runs after subject and
 * title and before the remaining attributes. Some methods write defaults back onto the tag (class
 * name, cleaned title), so later reads of the tag see those values. In view mode the value is
 * written as plain text instead of attributes.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementRender;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringEscapeUtils;

public abstract class AbstractFieldElementPcRender extends
		AbstractFieldElementRender {

	public AbstractFieldElementPcRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
	}

	@Override
	protected void renderElementInViewMode(final StringBuffer results)
			throws JspException {
		// View mode writes the bare value with no surrounding markup.
		results.append(StringUtil.getString(acquireValue()));
	}

	protected abstract void prepareOnValueChange(StringBuffer results)
			throws JspException;

	protected void prepareName(final StringBuffer results) throws JspException {
		prepareAttribute(results, "name", fieldTag.getProperty());
	}

	protected void prepareReadOnlyName(final StringBuffer results)
			throws JspException {
		// The property name gets an underscore prefix, so "docSubject" is written as "_docSubject"
		// and does not reuse the property's own name.
		prepareAttribute(results, "name", new StringBuilder("_").append(
				fieldTag.getProperty()).toString());
	}

	protected void prepareType(final StringBuffer results,
			final String typeName) throws JspException {
		prepareAttribute(results, "type", typeName);
	}

	protected void prepareValue(final StringBuffer results) throws JspException {
		prepareAttribute(results, "value", acquireValue());
	}

	protected void preparePlaceholder(final StringBuffer results) {
		// Nothing is written when no placeholder is set; otherwise the text is HTML-escaped before
		// it goes into the attribute.
		if (!(fieldTag.getPlaceholder() == null)) {
			String escapeHtml = StringEscapeUtils.escapeHtml(fieldTag
					.getPlaceholder());
			prepareAttribute(results, "placeholder", escapeHtml);
		}

	}

	protected void prepareValue(final StringBuffer results,
			final String defaultValue) throws JspException {
		prepareValue(results, fieldTag.getProperty(), defaultValue);
	}

	protected void prepareValue(final StringBuffer results,
			final String name, final String defaultValue) throws JspException {
		prepareAttribute(results, "value", acquireValue(name, defaultValue));
	}

	protected void prepareClassName(final StringBuffer results)
			throws JspException {
		String className = fieldTag.getClassName();
		if (StringUtil.isNull(className)) {
			// The default is stored on the tag as well, so any later getClassName call returns
			// "inputsgl" rather than empty.
			className = "inputsgl";
			fieldTag.setClassName(className);
		}
		prepareAttribute(results, "class", className);
	}

	protected void prepareRequired(final StringBuffer results)
			throws JspException {
		// The marker span is appended only for required fields.
		if (!fieldTag.getRequired()) {
			return;
		}
		results.append("<span class=\"txtstrong\">*</span>");
	}

	protected void prepareValidation(final StringBuffer results)
			throws JspException {
		String validator = acquireValidate();
		if (StringUtil.isNotNull(validator)) {
			prepareAttribute(results, "validate", validator);
		}
	}

	protected void prepareSubject(final StringBuffer results)
			throws JspException {
		String subject = acquireSubject();
		if (StringUtil.isNotNull(subject)) {
			prepareAttribute(results, "subject", subject);
		}
	}

	protected void prepareTitle(final StringBuffer results)
			throws JspException {
		String title = fieldTag.getTitle();
		if (StringUtil.isNotNull(title)) {
			// Removes each escaped CR LF sequence from the title and saves the result on the tag;
			// the attribute call below runs even when the title is empty.
			title = title.replaceAll("&amp;#13;&amp;#10;", "");
			fieldTag.setTitle(title);
		}
		prepareAttribute(results, "title", title);
	}



	protected void prepareStyle(final StringBuffer results)
			throws JspException {
		String tStyle = acquireStyle();
		if (StringUtil.isNotNull(tStyle)) {
			prepareAttribute(results, "style", tStyle);
		}
	}

	protected void prepareSelectStyle(final StringBuffer results)
			throws JspException {
		String tStyle = acquireStyle();
		if (StringUtil.isNotNull(tStyle)) {
			// The white background is appended after the caller's style, so "width:80px;" becomes
			// "width:80px;background-color: #fff;".
			tStyle = new StringBuilder(tStyle).append(
					"background-color: #fff;").toString();
			prepareAttribute(results, "style", tStyle);
		} else {
			tStyle = "background-color: #fff;";
			prepareAttribute(results, "style", tStyle);
		}
	}

	protected void prepareAdditionalAttributes(final StringBuffer results)
			throws JspException {
		// The order fixes the attribute order in the output: subject, title, the subclass hook,
		// then the other attributes.
		prepareSubject(results);
		prepareTitle(results);
		prepareOnValueChange(results);
		prepareOtherAttributes(results);
	}

	protected void prepareDisplayStyle(StringBuffer results, Boolean isShow) {
		String rtnStyle = fieldTag.getStyle();
		if (StringUtil.isNotNull(rtnStyle)) {
			// The search ignores case, and only the first "display" declaration is cut out, up to
			// its semicolon. For example, "width:10px;display:block;color:red" leaves
			// "width:10px;" and ";color:red". With isShow false this becomes
			// "display:none;width:10px;;color:red". If no semicolon follows, everything from
			// "display" onward is dropped.
			int pos = rtnStyle.toLowerCase().indexOf("display");
			if (pos != -1) {
				String leftText = rtnStyle.substring(0, pos);
				String rightText = rtnStyle.substring(pos);
				pos = rightText.indexOf(";");
				if (pos != -1) {
					rightText = rightText.substring(pos);
				} else {
					rightText = "";
				}
				rtnStyle = new StringBuilder(leftText).append(rightText)
						.toString();
			}
		} else {
			rtnStyle = "";
		}
		rtnStyle = new StringBuilder("display:").append(
				isShow.booleanValue() ? "" : "none").append(";").append(
				rtnStyle).toString();
		String rtnStatus = fieldTag.getShowStatus();
		// Only view and readOnly status add the ime-mode rule.
		if ("view".equalsIgnoreCase(rtnStatus)
				|| "readOnly".equalsIgnoreCase(rtnStatus)) {
			rtnStyle += ";ime-mode:disabled";
		}
		prepareAttribute(results, "style", rtnStyle);
	}

	protected void prepareDimension(final StringBuffer results,
			final String dimension) throws JspException {
		// The dimension value is passed through unchanged.
		prepareAttribute(results, "dimension", dimension);
	}
}
