/*
 * Writes the value of a scoped attribute, or of a nested property of one, named by the property
 * attribute. A plain name such as "doc" prints the attribute's toString. A name such as
 * "doc.fdName" finds "doc" and reads fdName through BeanUtils. An empty or null result writes
 * nothing, and any other failure becomes a KmssRuntimeException.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.NestedNullException;

/**
 * 显示某个对象的内容
 *
 */
public class ShowProperty extends BodyTagSupport{

	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		try {
			if (!StringUtil.isNull(getProperty())) {
				int index = getProperty().indexOf(".");
				String beanName = getProperty();
				String display = null;
				if (index > -1) {
					beanName = beanName.substring(0, getProperty().indexOf("."));
					Object beanObject = getBeanObject(beanName);
					String subProperty = getProperty().substring(getProperty().indexOf(".") + 1, getProperty().length());
					try {
						// A null link inside a nested path such as "a.b.c" leaves display null
						// instead of failing.
						display = BeanUtils.getProperty(beanObject, subProperty);
					} catch (NestedNullException e) {
					}
				} else {
					Object value = getBeanObject(beanName);
					if (value != null) {
						display = value.toString();
					}
				}
				
				if (!StringUtil.isNull(display)) {
					out.write(display);
				}
			}
		} catch (Exception e) {
			throw new KmssRuntimeException(e);
		}
		return SKIP_BODY;
	}
	
	/**
	 * Searches page, then request, then session scope and returns the first non-null attribute. It
	 * returns null when none has one; application scope is not searched.
	 */
	private Object getBeanObject(String beanName) throws JspException {
		Object modelBean = null;
		modelBean = pageContext.getAttribute(beanName);
		if (modelBean == null) {
			modelBean = pageContext.getRequest().getAttribute(beanName);
			if (modelBean == null) {
				modelBean = pageContext.getSession().getAttribute(beanName); 
			}
		}
		return modelBean;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	private String property;
}
