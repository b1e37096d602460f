package com.selnotix.kmss.common.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public interface IActionInterceptor extends HandlerInterceptor {
	
	/**
	 * 在请求处理完成、页面显示之后的拦截方法
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            应答
	 * @param handler
	 *            处理器
	 * @param ex
	 *            异常
	 * @throws Exception
	 *             异常
	 */
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex)
			throws Exception;
	
	/**
	 * 在调用Action执行方法之前的拦截方法
	 * @param request	请求
	 * @param response	应答
	 * @return	是否继续执行拦截器链下面的action方法
	 * @throws Exception 异常
	 */
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler)
			throws Exception;
	
	/**
	 * 在调用Action执行方法之后,页面显示之前的拦截方法
	 * @param request	请求
	 * @param response	应答
	 * @param modelAndView	页面信息
	 */
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler, ModelAndView modelAndView)
			throws Exception;
}
