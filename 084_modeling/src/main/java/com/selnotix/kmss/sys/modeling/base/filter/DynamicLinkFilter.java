/*
 * A servlet filter that turns short custom links into application entry pages. When the URI
 * contains the dy/ prefix, it reads the key after the prefix and looks up the link through the
 * modelingDynamicLinkService bean. It then forwards to the PC or mobile index page with the
 * application id filled in. Other requests, and any lookup that throws, go on down the chain.
 */
package com.selnotix.kmss.sys.modeling.base.filter;

import com.selnotix.kmss.sys.modeling.base.model.ModelingDynamicLink;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDynamicLinkService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义映射
 */
public class DynamicLinkFilter implements Filter {

	private static final Logger logger = LoggerFactory
			.getLogger(DynamicLinkFilter.class);

	private static String FILTER_URI_PREFIX = "sys/modeling/main/dy/";

	private static String PC_URI_PREFIX = "/sys/modeling/main/index.jsp?fdAppId=!{appId}";

	private static String MOBILE_URI_PREFIX = "/sys/modeling/main/mobile/modelingAppMainMobile.do?method=index&fdId=!{appId}";


	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		try {
			String url = request.getRequestURI();
			if(url.contains(FILTER_URI_PREFIX)) {
				// The key is the text after the first occurrence of the prefix, so
				// "/ctx/sys/modeling/main/dy/abc" gives "abc"; replace also strips any later
				// copies of the prefix.
				String key = url.substring(url.indexOf(FILTER_URI_PREFIX)).replace(FILTER_URI_PREFIX, "");
				IModelingDynamicLinkService linkService = (IModelingDynamicLinkService)SpringBeanUtil.getBean("modelingDynamicLinkService");
				ModelingDynamicLink link = linkService.findByKey(key);
				// An unknown key, or a link without an application, ends the request here without
				// calling the chain, so nothing is written by this filter.
				if(link==null || link.getFdApplication()==null) {
					return;
				}
				String urlPrefix = PC_URI_PREFIX;
				// Any linkType other than exactly "pc", null included, selects the mobile page.
				if(!"pc".equals(link.getLinkType())) {
					urlPrefix = MOBILE_URI_PREFIX;
				}
				urlPrefix = urlPrefix.replace("!{appId}", link.getFdApplication().getFdId());
				// The forward is followed by a return so that the chain does not also process the
				// original URI.
				request.getRequestDispatcher(urlPrefix).forward(request, response);
				return;
			}
		} catch (Exception e) {
			// After an exception is logged, control falls through to chain.doFilter, so the
			// request is handled as if it had no custom link.
			logger.error("[业务建模]自定义映射解析失败",e);
		}

		chain.doFilter(req, res);
	}

	@Override
	public void destroy() {
	}
}
