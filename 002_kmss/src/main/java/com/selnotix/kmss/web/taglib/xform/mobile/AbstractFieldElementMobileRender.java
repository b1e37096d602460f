/*
 * Base for mobile form-field renderers that write a field as HTML attributes read by Dojo widgets.
 * Subclasses build a JSONObject of widget options, add shared entries through
 * prepareAdditionDojoProps and prepareValidateProps, then pass it to prepareDojoProperties, which
 * serializes it into a data-dojo-props attribute. prepareDojoType, prepareDojoMixin and
 * prepareStyle add their attributes to the same StringBuffer, and view mode defaults to the
 * escaped plain value.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementRender;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

/**
 * 类功能描述： 表单元素Tag执行类抽象，为表单元素Tag执行提供辅助工具类及实现Tag执行方法
 */
public abstract class AbstractFieldElementMobileRender extends AbstractFieldElementRender {

	public AbstractFieldElementMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException {
		String value = acquireValue();
		// A null value yields an empty string, so the text "null" never reaches the page.
		results.append(value == null ? "" : StringUtil.XMLEscape(value));
	}

	protected void prepareDojoProperties(StringBuffer results, JSONObject props) throws JspException {
		if (StringUtil.isNotNull(fieldTag.getOrient())) {
			props.accumulate("orient", fieldTag.getOrient().trim());
		}
		if (StringUtil.isNotNull(fieldTag.getAlign())) {
			props.accumulate("align", fieldTag.getAlign().trim());
		}
		String jsonStr = props.toString();
		// Strips the outer braces because data-dojo-props holds only the object body:
		// {"orient":"v"} becomes "orient":"v", while an empty object {} becomes an empty string,
		// which the next check turns into no attribute at all.
		if (StringUtil.isNotNull(jsonStr)) {
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			results.append(" ").append("data-dojo-props=\"").append(StringUtil.XMLEscape(jsonStr)).append("\"");
		}
		// Clears only the local parameter; the caller's object keeps its entries.
		props = null;
	}

	protected void prepareDojoMixin(StringBuffer results, String mixin)
			throws JspException {
		results.append(" ").append("data-dojo-mixins=\"").append(mixin).append("\"");
	}

	protected void prepareDojoType(StringBuffer results, String dojoType)
			throws JspException {
		results.append(" ").append("data-dojo-type=\"").append(dojoType).append("\"");
	}

	protected void prepareStyle(StringBuffer results)
			throws JspException {
		String tStyle = acquireStyle();
		if (StringUtil.isNotNull(tStyle)) {
			prepareAttribute(results, "style", tStyle);
		}
	}

	protected void preparePropertyHiddenHtml(StringBuffer results)
			throws JspException {
		// Uses the tag's own property name and acquireValue, so a subclass that overrides
		// acquireValue also changes the hidden input's value.
		preparePropertyHiddenHtml(results, fieldTag.getProperty(), acquireValue());
	}

	protected void preparePropertyHiddenHtml(StringBuffer results, String property, String value) throws JspException {
		results.append("<input");
		prepareAttribute(results, "name", property);
		prepareAttribute(results, "value", value);
		prepareAttribute(results, "type", "hidden");
		results.append(" />");
	}

	protected void prepareAdditionDojoProps(JSONObject props) throws JspException {
		if (StringUtil.isNotNull(fieldTag.getShowStatus())) {
			props.accumulate("showStatus", fieldTag.getShowStatus());
		}
		if (StringUtil.isNotNull(acquireSubject())) {
			// Turns the double-escaped carriage-return and line-feed entity pair into a <br/>
			// break; replaceAll takes a regex, but none of these characters is special there, so
			// the text matches literally.
			String subject = acquireSubject().trim().replaceAll("&amp;#13;&amp;#10;", "<br/>");
			props.accumulate("subject", subject);
		}
		if (StringUtil.isNotNull(fieldTag.getPlaceholder())) {
			props.accumulate("placeholder", fieldTag.getPlaceholder().trim());
		}
		prepareOnValueChange(props);
	}

	protected void prepareValidateProps(JSONObject props) throws JspException {
		String validate = acquireValidate();
		if (StringUtil.isNotNull(validate)) {
			props.accumulate("validate", validate);
		}
		// Only a true required flag is added, so a false one leaves the key absent.
		if (fieldTag.getRequired()) {
			props.accumulate("required", fieldTag.getRequired());
		}
	}

	/**
	 * 移动端元素值变化事件
	 *
	 * @param props
	 * @throws JspException
	 */
	protected void prepareOnValueChange(JSONObject props) throws JspException {
		if (StringUtil.isNotNull(fieldTag.getOnValueChange())) {
			props.accumulate("onValueChange", fieldTag.getOnValueChange());
		}
	}

}
