package com.selnotix.kmss.kms.log.util;

import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {
	/**
	 * Matched as case-sensitive substrings of the User-Agent.
	 */
	private static final String[] keywords = {"Android","iPhone","iPod","iPad","Windows Phone","MQQBrowser"};
	
	/**
	 * 获取HTTP请求的头中UserAgent参数值
	 * 
	 * @return 有此参数时返回参数值,不存在时返回null
	 */
	public static String getUserAgent() {
		HttpServletRequest request = getRequest();
		if(request == null){
			return null;
		}
		// Servlet header lookup ignores case, so "user-Agent" finds the User-Agent header.
		return getRequest().getHeader("user-Agent");
	}
	
	/**
	 * @return true or false
	 * @Description 判断是否通过手机或者pad访问
	 */
	public static boolean isMobileAgent(){
		String agent = getUserAgent();
		boolean flag = false;
		if(StringUtil.isNull(agent)){
			return flag;
		}
		// Common mobile devices
		if (!agent.contains("Windows NT") || (agent.contains("Windows NT") && agent.contains("compatible; MSIE 9.0;"))) {
            // Excluded Browsers
            if (agent.contains("Windows NT") || !agent.contains("Macintosh")) {
                for (String item : keywords) {
                    if (agent.contains(item)) {
                        flag = true;
                        break;
                    }
                }
            }
        }
	    return flag;
	}
	
	/**
	 * Get the IP address of the client making the request
	 * 
	 * @return returns the IP address, or 127.0.0.1 when there is no current request
	 */
	public static String getRemoteAddr() {
		HttpServletRequest request = getRequest();
		if(request == null){
			// Outside a request, callers get a loopback address instead of null.
			return "127.0.0.1";
		}
		return getRequest().getRemoteAddr();
	}
	
	/**
	 * @return the current HTTP request, or null outside a request
	 */
	public static HttpServletRequest getRequest() {
		return Plugin.currentRequest();
	}
}
