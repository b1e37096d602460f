/*
 * Runs a method of the concrete action, chosen by the "_method" request parameter, and writes the
 * JSON that method returns to the response. execute checks the name, rejecting empty values and
 * the names "execute" and "perform". It then calls dispathMethod, which resolves the method
 * through getMethod and invokes it on this action with mapping, form, request and response.
 * Resolved methods are cached in the inherited methods map, keyed by name.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.util.StringUtil;

import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public abstract class ExtendAjaxAction extends ExtendAction {

	// 方法参数
	protected static String methodParameter = "_method";

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String method = request.getParameter(methodParameter);

		if (StringUtil.isNull(method)) {
			log.error("##没有指定action的方法！");
			throw new ServletException("##没有指定action的方法！");
		}
		// 方法名字不能叫excute和perform
		if (!("execute".equals(method) || "perform".equals(method))) {
			// 分发事件方法
			JSON jsonObject = dispathMethod(mapping,form ,request, response, method);
			// 输出返回结果
			response.setContentType("application/jsonp");
			response.setCharacterEncoding("utf-8");
			PrintWriter out = response.getWriter();
			// The invoked method must return a non-null JSON value, because toString(1) is called
			// on it directly; the argument 1 indents each nesting level by one space.
			out.println(jsonObject.toString(1));
		} else {
			log.error("##方法名不能指定为execute或perform");
			throw new ServletException("##方法名不能指定为execute或perform");
		}

			// No forward is returned because the JSON body has already been written to the
			// response.
			return null;
		}
	
	protected JSON dispathMethod(ActionMapping mapping, ActionForm form,
	                              HttpServletRequest request,  HttpServletResponse response,
	                              String name) throws Exception {
		JSON jsonObject = null;
		Method method = null;
		try
		{
			method = getMethod(name);
		} catch (NoSuchMethodException e)
		{
			log.debug("##没有找指定的action方法!!");
			throw new NoSuchMethodException("##没有找指定的action方法!!");
		}
		// The argument order must match the inherited types array that getMethod passes to
		// Class.getMethod, or the lookup fails.
		Object[] augments = new Object[] { mapping, form, request, response };
		jsonObject = (JSON) method.invoke(this, augments);
		return jsonObject;
	}

	protected Method getMethod(String name) throws NoSuchMethodException {
		// Checking and filling the shared cache under one lock keeps concurrent requests from
		// storing into the map at the same time.
		synchronized (methods) {
			Method method = (Method) (methods.get(name));
			if (method == null) {
				// Class.getMethod finds only public methods, so target methods must be public; a
				// miss is rethrown by dispathMethod with a fixed message.
				method = clazz.getMethod(name, types);
				methods.put(name, method);
			}
			return method;
		}
	}
}
