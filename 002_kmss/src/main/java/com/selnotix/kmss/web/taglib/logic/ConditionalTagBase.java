/*
 * Lets tags include their body only when a test holds: doStartTag asks the subclass's condition(),
 * and subclasses mostly read the tested value through lookupValue. lookupValue follows the
 * attributes the container set on the fields, and release clears those fields so a reused tag
 * keeps none of them.
 */
package com.selnotix.kmss.web.taglib.logic;

import com.selnotix.kmss.web.taglib.TagUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * A tag whose body is shown only when its condition holds. The value tested is named by one of
 * cookie, header, parameter, or name (a bean, in scope if given) with an optional property.
 */
public abstract class ConditionalTagBase extends TagSupport {

	private static final long serialVersionUID = 3894150287740193L;

	protected String cookie;

	protected String header;

	protected String parameter;

	protected String name;

	protected String property;

	protected String scope;

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	@Override
	public int doStartTag() throws JspException {
		return condition() ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		// The rest of the page is processed whatever the condition gave.
		return EVAL_PAGE;
	}

	protected abstract boolean condition() throws JspException;

	/**
	 * @return the tested value, null when it is not there
	 */
	protected Object lookupValue() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		// Sources are tried in the order cookie, header, parameter, name; the first one set
		// decides, even when it gives null and another is set too.
		if (cookie != null) {
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (Cookie c : cookies) {
					if (cookie.equals(c.getName())) {
						return c.getValue();
					}
				}
			}
			// No matching cookie, or no cookies on the request, gives null rather than trying the
			// other sources.
			return null;
		}
		if (header != null) {
			return request.getHeader(header);
		}
		if (parameter != null) {
			return request.getParameter(parameter);
		}
		if (name == null) {
			throw new JspException("no cookie, header, parameter or name given");
		}
		Object bean = TagUtils.getInstance().lookup(pageContext, name, scope);
		// Without a property the bean itself is tested, and a missing bean stays null.
		if (bean == null || property == null) {
			return bean;
		}
		try {
			return PropertyUtils.getProperty(bean, property);
		} catch (NestedNullException e) {
			return null;
		} catch (Exception e) {
			throw new JspException(e);
		}
	}

	@Override
	public void release() {
		super.release();
		cookie = null;
		header = null;
		parameter = null;
		name = null;
		property = null;
		scope = null;
	}
}
