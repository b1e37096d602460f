/*
 * Passes values to included pages through request attributes that are undone in nesting order. set
 * pushes the attribute's current value onto a per-name list kept in the request itself, then
 * writes the new value. release pops that value back. Calls must pair up last-in, first-out.
 */
package com.selnotix.kmss.sys.ui.taglib.widget.ref;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * 给被包含的页面传参: 在请求中设置属性, 释放时恢复设置前的值(支持嵌套)
 */
public class AttributeUtil {

	/**
	 * The list for name x is stored under the request attribute x.__stack, so it lasts only as
	 * long as the request.
	 */
	private static final String STACK_SUFFIX = ".__stack";

	@SuppressWarnings("unchecked")
	private static List<Object> getStack(ServletRequest request, String name) {
		List<Object> stack = (List<Object>) request.getAttribute(name + STACK_SUFFIX);
		if (stack == null) {
			stack = new ArrayList<Object>();
			request.setAttribute(name + STACK_SUFFIX, stack);
		}
		return stack;
	}

	public static void set(PageContext pageContext, String name, Object value) {
		ServletRequest request = pageContext.getRequest();
		// A null is pushed when the name was unset, so release knows to remove it again.
		getStack(request, name).add(request.getAttribute(name));
		request.setAttribute(name, value);
	}

	public static void release(PageContext pageContext, String name) {
		ServletRequest request = pageContext.getRequest();
		List<Object> stack = getStack(request, name);
		// A release with no matching set finds the list empty and just removes the attribute.
		Object previous = stack.isEmpty() ? null : stack.remove(stack.size() - 1);
		if (stack.isEmpty()) {
			request.removeAttribute(name + STACK_SUFFIX);
		}
		// A null prior value means the name was unset before, so it is removed rather than set to
		// null.
		if (previous == null) {
			request.removeAttribute(name);
		} else {
			request.setAttribute(name, previous);
		}
	}
}
