package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.web.util.MessageResources;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Base of the form field tags: the field is the property of the form bean (the bean named by
 * name, else the form of the page); any other attribute of the tag is written on the HTML
 * element (htmlElementProperties).
 */
public abstract class StrutsBaseTag extends BodyTagSupport implements
		DynamicAttributes {

	protected static MessageResources messages = MessageResources
			.getMessageResources("com.selnotix.kmss.web.taglib.LocalStrings");

	/**
	 * The name of the form bean; the page's form when not set.
	 */
	protected String name;

	protected String property;

	protected String htmlElementProperties = "";

	public void setName(String name) {
		this.name = name;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * Called first on each use of the tag, before its attributes are set.
	 */
	@Override
	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		htmlElementProperties = "";
	}

	@Override
	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		if (value == null) {
			return;
		}
		htmlElementProperties += " " + localName + "=\""
				+ StringEscapeUtils.escapeHtml4(value.toString()) + "\"";
	}

	/**
	 * @return the value of the property on the form bean as text, null without bean or value
	 */
	public String getFormPropertyValue() throws Exception {
		Object bean = TagUtils.getInstance().lookup(pageContext,
				name == null ? com.selnotix.kmss.web.taglib.xform.TagUtils.FORM_BEAN
						: name, null);
		if (bean == null) {
			return null;
		}
		return BeanUtils.getProperty(bean, property);
	}

	@Override
	public void release() {
		super.release();
		name = null;
		property = null;
		htmlElementProperties = "";
	}
}
