/*
 * Intercepts HTML page requests that carry a datamngToken, taken from the query or else from the
 * referring URL, and runs the rest of the chain into a ResponseWrapper so the page output is
 * captured. It then passes the request, wrapper, token and a type code to the sysDatamngPoint bean
 * and writes whatever non-empty content it returns to the real response. The bean is looked up
 * once when the filter starts. If that lookup fails, the field stays null and every request passes
 * through untouched, as do excluded paths and non-HTML requests.
 */
package com.selnotix.kmss.sys.authentication.sysDatamng.filter;

import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 对携带数据权限中心TOKEN的HTML页面请求，交由sysDatamngPoint转换页面内容后回写
 */
public class SysDatamngPointFilter extends OncePerRequestFilter {

	private static Logger logger = LoggerFactory
			.getLogger(SysDatamngPointFilter.class);

	/**
	 * 数据权限中心TOKEN-名
	 */
	public final static String  URL_PARAM_TOKEN = "datamngToken"; 
	/**
	 * 访问URL中可携带的查询参数，用于判断是否拦截页面返回值
	 */
	public static  Pattern tokenPattern = Pattern.compile(URL_PARAM_TOKEN+"=([^|&]*)(&|$)");

	private ISysDatamngPoint sysDatamngPoint;


	@Override
	protected void initFilterBean() throws ServletException {
		super.initFilterBean();
		try {
			if(sysDatamngPoint == null){
				// A failed lookup is swallowed; the null field then makes doFilterInternal skip
				// conversion for every request.
				sysDatamngPoint = (ISysDatamngPoint) SpringBeanUtil.getBean("sysDatamngPoint");
			}
		} catch (Exception e) {
			// do nothing
		}
	}
	
	/**
	 * 白名单
	 */
	private boolean isExclude(HttpServletRequest request){
		String uri = request.getRequestURI();
		// A URI containing any listed path fragment, or a non-empty __iframe parameter, marks the
		// request as excluded.
		if (!StringUtils.containsAny(uri, "resource/","sys/common/","sys/ui/","sys/help/","sys/portal/") && !StringUtil.isNotNull(request.getParameter("__iframe"))) {
			return false;
		}
		return true;
	}
	
	@Override
	protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		if (sysDatamngPoint == null || isExclude(request)) {
			super.doFilter(request, response, chain);
			return;
		}
		// Only requests whose Accept header mentions text/html are candidates; all others fall
		// through to the plain chain call at the end.
		String accept = request.getHeader("accept");
		if(!StringUtil.isNull(accept) && accept.contains("text/html")) {
			
			String token = request.getParameter(URL_PARAM_TOKEN);
			if(StringUtil.isNull(token)){
				// Falls back to the referring page so that a page opened from a token-bearing page
				// keeps its token.
				String refererUrl = getReferUrl(request);
				if(StringUtil.isNotNull(refererUrl)){
					token = getTokenValue(refererUrl);
				}
			}
			boolean doConvert = true;
			String url = request.getRequestURI();
			String queryString = request.getQueryString();
			Integer type = null;
			// A query string is still required when the token came from the referer. The type is
			// chosen only for ".do" URIs, checked in order: "view" anywhere in the query gives 1,
			// else "edit" gives 2, else datamngType=edit gives 3. For example,
			// /x.do?method=view&datamngToken=t gives type 1.
			if(StringUtil.isNull(token) || StringUtil.isNull(queryString)){
				doConvert = false;
			}else {
				//判断URI是否要进行转换
				if(url.contains(".do")) {
					String datamngType = request.getParameter("datamngType");
					if(queryString.contains("view")) {
						type = 1;
					}else if(queryString.contains("edit")) {
						type = 2;
					}else if("edit".equals(datamngType)) {
						type = 3;
					}
				}
				if(type == null) {
					doConvert = false;
				}
			}
			if (!doConvert) {
				super.doFilter(request, response, chain);
				return;
			}
			// The wrapper captures the downstream output so convertContent can work on it; the
			// chain must finish before conversion starts.
			ResponseWrapper responseWrapper = new ResponseWrapper(response);
			super.doFilter(request, responseWrapper, chain);
			String content = sysDatamngPoint.convertContent(request, responseWrapper,token,type);
			// An empty result writes nothing to the original response from this filter.
			if(StringUtil.isNotNull(content)){
				//回写内容
				writeResponse(response, content);
			}
			return;
		}
		super.doFilter(request, response, chain);
	}

	private void writeResponse(HttpServletResponse response,String html){
		try {
			// Content type and status 200 are set before writing; a write failure is only logged,
			// not rethrown.
			response.setContentType("text/html;charset=utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			response.getWriter().write(html);
		} catch (IOException e) {
			logger.error("回写内容失败：", e);
		}
	}
	
	/**
	 * 从URL中获取token
	 */
	private String getTokenValue(String url) {
		Matcher matcher = tokenPattern.matcher(url);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}
	
	/**
	 * 借助当前HttpServletRequest对象获得引用源url
	 */
	private String getReferUrl(HttpServletRequest request) {
		
		
		// 从HTTP头中取得Referer值
		String refererUrl = request.getHeader("Referer");
		// When the Referer header is absent, a request attribute named "Refer" is used instead.
		if(StringUtil.isNull(refererUrl)) {
			refererUrl = (String) request.getAttribute("Refer");
		}
		return refererUrl;
	}
}
