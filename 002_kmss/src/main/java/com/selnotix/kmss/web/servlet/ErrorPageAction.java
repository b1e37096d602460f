/*
 * Handles requests for error pages. API-marked requests get no view, and a "j_lang" cookie sets
 * the session locale. A "type" parameter of 500, 403, 404 or 503 becomes a forward key, which the
 * injected global module config maps to a view.
 */
package com.selnotix.kmss.web.servlet;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.config.GlobalModuleConfig;
import com.selnotix.kmss.web.util.RequestUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * 描述：用于加载异常页面时使用
 * 
 */
public class ErrorPageAction implements Controller {

	private GlobalModuleConfig globalModuleConfig;

	public void setGlobalModuleConfig(GlobalModuleConfig globalModuleConfig) {
		this.globalModuleConfig = globalModuleConfig;
	}

	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// A null ModelAndView tells Spring MVC that no view is rendered, so API-marked requests
		// get no error page here.
		if(RequestUtils.isMarkApiRequest(request)){
			return null;
		}
		// 根据语言Cookie设置会话中的区域信息
		Cookie[] cookies = request.getCookies();
		if (cookies != null && cookies.length > 0) {
			for (Cookie cookie : cookies) {
				if ("j_lang".equals(cookie.getName())) {
					request.getSession().setAttribute("com.selnotix.kmss.web.action.LOCALE",
							ResourceUtil.getLocale(cookie.getValue()));
				}
			}
		}
		String type = request.getParameter("type");
		String etype = "";
		// Only these four codes select a view, and "404" gives the key "e404"; any other or
		// missing type returns null.
		if ("500".equals(type) || "403".equals(type)
				|| "404".equals(type) || "503".equals(type)) {
			etype = "e" + type;

			// 从配置信息获取转向
			return globalModuleConfig.transActionForwardToModelAndView(etype);
		}
		return null;
	}
}
