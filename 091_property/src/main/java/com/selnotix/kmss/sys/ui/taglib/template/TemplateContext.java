/*
 * Keeps a stack of template contexts in one request attribute. bind saves the current context as
 * parent and installs this one; release restores that parent or removes the attribute. Calls must
 * pair in nested order, because release puts back whatever bind found.
 */
package com.selnotix.kmss.sys.ui.taglib.template;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * 模板的上下文: 绑定到请求期间作为当前上下文, 释放后恢复外层的上下文
 */
public class TemplateContext {

	public static final String KEY = TemplateContext.class.getName();

	private TemplateContext parent;

	private boolean include;

	public void bind(PageContext pageContext) {
		ServletRequest request = pageContext.getRequest();
		parent = (TemplateContext) request.getAttribute(KEY);
		request.setAttribute(KEY, this);
	}

	/**
	 * 标记为被包含的模板(输出并入引用它的页面)
	 */
	public void asInclude() {
		// Not cleared by release; the flag stays set for the life of the instance.
		include = true;
	}

	public boolean isInclude() {
		return include;
	}

	public void release(PageContext pageContext) {
		ServletRequest request = pageContext.getRequest();
		if (parent == null) {
			request.removeAttribute(KEY);
		} else {
			request.setAttribute(KEY, parent);
		}
		// Dropping the reference lets the instance be bound again without holding on to the outer
		// context.
		parent = null;
	}
}
