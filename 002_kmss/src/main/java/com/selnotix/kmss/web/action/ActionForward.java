/*
 * Builds forward targets on top of ForwardConfig, each with a name, a path and a redirect flag.
 * Every constructor ends in the same three setters, so the shorter forms leave the name null and
 * forward instead of redirecting.
 */
package com.selnotix.kmss.web.action;

import com.selnotix.kmss.web.config.ForwardConfig;

/**
 * 实现了Struts中ActionForward一些方法，表述一个action方法执行后的转发动作。
 * <ul>
 * <li>ActionForward使用name或是path来表示映射的ActionForward对象。
 * <p>
 * <li>ActionForward（前向跳转）指定一个资源，该资源将根据以下策略，处理当前的请求，返回给客户端：
 * <ul>
 * <li>当配置中设置了redirect="true"，则等同于按照path属性设置的路径值，重新发送一个请求。
 * <li>否则当前execute方法结束，把请求（含request、response）和执行结果forward到表示该请求路径的资源，其实质与javax.servlet.http
 * .HttpServletRequest.getRequestDispatcher(
 * 
 * <pre>
 * String path)),  RequestDispatcher.forward(...)方法一致。
 * </ul>
 * 
 * 
 ***********************************************************************/

public class ActionForward extends ForwardConfig {

	public ActionForward() {
		this(null, false);
	}

	public ActionForward(String path) {
		this(path, false);
	}

	public ActionForward(String path, boolean redirect) {
		setName(null);
		setPath(path);
		setRedirect(redirect);
	}

	public ActionForward(String name, String path, boolean redirect) {
		setName(name);
		setPath(path);
		setRedirect(redirect);
	}

	/**
	 * Copies the three values through the getters, so copyMe must not be null.
	 */
	public ActionForward(ActionForward copyMe) {
		this(copyMe.getName(), copyMe.getPath(), copyMe.getRedirect());
	}
}
