/*
 * Sends mobile requests to a shared template category page when a registered extension matches the
 * request's path and method and the extension's parameter is missing from the request. The URI has
 * the context path removed, then is compared with the actionPath of each extension under a fixed
 * point. On a match, a JSON props file is read from the web content directory. Its isSimple flag,
 * a flattened props string and any mixins become request attributes before the view is replaced.
 */
package com.selnotix.kmss.sys.mobile.interceptors;

import com.selnotix.kmss.common.actions.KmssDefaultActionInterceptor;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.util.JsonFileReaderUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.ModelAndViewUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.web.servlet.ModelAndView;

public class TemplateCategoryViewHandlerInterceptor
		extends KmssDefaultActionInterceptor {
	/**
	 * 扩展点定义
	 */
	private final static String EXTEND_POINT = "com.selnotix.kmss.sys.mobile.category.view";
	private final static String EXTEND_MODEL = "*";
	private final static String EXTEND_ITEM = "info";

	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		// Non-mobile requests, and requests that carry a "_data" parameter, keep their original
		// view.
		if (!MobileUtil
				.isMobile(request) || StringUtil.isNotNull(request.getParameter("_data"))) {
			return;
		}
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		String pathInfo = request.getParameter("method");
		// For example, contextPath "/app" and URI "/app/km/doc.do" give "/km/doc.do"; a root
		// context "/" is left alone.
		if (StringUtil.isNotNull(contextPath) && !"/".equals(contextPath)
				&& uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		if (StringUtil.isNull(uri)) {
			return;
		}

		IExtension[] extensions = Plugin.getExtensions(EXTEND_POINT,
				EXTEND_MODEL, EXTEND_ITEM);
		if(extensions == null || extensions.length <=0){
			return;
		}
		for (IExtension extension : extensions) {
			String actionPath = Plugin.getParamValueString(extension, "actionPath");
			String methodName = Plugin.getParamValueString(extension, "methodName");
			String paramName = Plugin.getParamValueString(extension,"paramName");

			// Every extension is checked, so if several match, the last one's attributes and view
			// are the ones that remain.
			if (actionPath.equals(uri) && methodName.equals(pathInfo)
					&& StringUtil.isNull(request.getParameter(paramName))) {
				String propsUrl = Plugin.getParamValueString(extension,"props");
				String props = JsonFileReaderUtil.readFile(ConfigLocationsUtil.getWebContentPath()+propsUrl);
				String mixins = Plugin.getParamValueString(extension,"mixins");
				// The view is replaced only when the props file has content; an empty file leaves
				// the original view.
				if(StringUtil.isNotNull(props)){
					JSONObject propsJson = JSONObject.fromObject(props);
					boolean isSimple = propsJson.getBoolean("isSimple");
					request.setAttribute("isSimple",isSimple);
					request.setAttribute("props",buildProps(propsJson));
					if(StringUtil.isNotNull(mixins)){
						// Mixins are stored with a leading comma, so "a,b" becomes ",a,b".
						request.setAttribute("mixins",","+mixins);
					}
					//跳转到模板首页
					ModelAndViewUtils.replaceViewName(modelAndView,"/sys/mobile/sys_mobile_category_view/templateCategoryView.jsp");
				}
			}
		}
	}

	/**
	 * Builds the props string from the keys in iterator order, e.g. {"isSimple":true,"title":"x"}
	 * gives isSimple:'true',title:'x'; an empty object gives "".
	 */
	private String buildProps(JSONObject propsJson) {
		String props= "";
		Iterator it = propsJson.keys();
		while (it.hasNext()){
			String key = (String) it.next();
			// An empty result marks the first pair, which gets no leading comma.
			if(StringUtil.isNull(props)){
				props = props +key+":'"+propsJson.opt(key)+"'";
			}else{
				props = props+","+key+":'"+propsJson.opt(key)+"'";
			}
		}
		return props;
	}
}
