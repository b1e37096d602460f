/*
 * Prepares every request before the rest of the filter chain runs. It applies the configured
 * character encoding and rejects data that fails ValidatorRule. Outside safe mode it also rejects
 * a referer that fails TrustSiteChecker. The request is then wrapped in
 * ValidatorHttpServletRequestWrapper, and the wrapper is bound to Spring's RequestContextHolder
 * until the chain returns; the binding is reset in a finally block. Outside safe mode the filter
 * also ties the session to the client address and sets CORS, content-security and cache headers,
 * chosen from PasswordSecurityConfig settings. OPTIONS requests get their headers but stop before
 * the chain.
 */
package com.selnotix.kmss.web.filter;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.filter.security.EscapeParam;
import com.selnotix.kmss.web.filter.security.TrustSiteChecker;
import com.selnotix.kmss.web.filter.security.ValidatorHttpServletRequestWrapper;
import com.selnotix.kmss.web.filter.security.ValidatorRule;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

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
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 编码方式Filter
 */
public class SetCharacterEncodingFilter implements Filter {

    private static final Logger logger = LoggerFactory.getLogger(SetCharacterEncodingFilter.class);
    /**
     * 编码方式
     */
    protected String encoding = null;
    /**
     * True only when the "mode" init parameter is exactly "safe". init copies it into the static
     * ResourceUtil.isSafeMode, so other code sees the same setting.
     */
    protected boolean safeMode = false;
    /**
     * 内部使用接口
     */
    protected FilterConfig filterConfig = null;

    /**
     * Overwritten with the current config value on every call to checkSession; nothing else in
     * this class reads it.
     */
    private Boolean checkSession = null;

    /**
     * init must run before doFilter, because ValidatorRule.init loads the rules that
     * ValidatorRule.validation applies. With no "encoding" parameter, encoding stays null and the
     * container's default charset is kept.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        this.encoding = filterConfig.getInitParameter("encoding");
        this.safeMode = "safe".equals(filterConfig.getInitParameter("mode"));
        ResourceUtil.isSafeMode = safeMode;
        //加载校验规则
        ValidatorRule.init(filterConfig.getServletContext());
    }

    public void doFilter(ServletRequest req, ServletResponse resp,
                         FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)resp;

        if (encoding != null) {
            // This must happen before any parameter is read, including by the validation below;
            // otherwise the body is decoded with the container default.
            request.setCharacterEncoding(encoding);
        }

        //校验，判断数据中是否包含非法的特殊字符
        if(!ValidatorRule.validation(request)){
            // Rejection happens before the wrapper is built, so none of this filter's attributes
            // or headers are set on a refused request.
            throw new KmssRuntimeException(
                    new KmssMessage("global.message","提交的数据包含非法字符"));
        }

        //校验referer头
        String referer = request.getHeader("referer");
        // In safe mode the referer is not checked at all.
        if(!safeMode && !TrustSiteChecker.check(referer,request, true)){
            throw new KmssRuntimeException(
                    new KmssMessage("global.message","当前网址被一个不受信任的站点引用，可能存在安全隐患，已被禁止访问"));
        }
        // Each request starts with its own empty set under this key, stored on the raw request
        // before the wrapper is created.
        request.setAttribute("SelnotixValidatorKeys",
                new HashSet<String>());
        HttpServletRequest wrapper = new ValidatorHttpServletRequestWrapper(request);

        // Lets code that only holds the request reach the raw response through this attribute.
        wrapper.setAttribute("__ResponseInRequest__", response);
        try {
            // Downstream Spring code sees the wrapper, not the raw request. The finally block
            // clears this thread-bound value, even after the early returns below, so a pooled
            // thread does not carry it into the next request.
            RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(wrapper));

            if (!safeMode) {
                // 注入防劫持代码：管理员或者登录用户修改IP后强制注销重新登录
                if (!checkSession(wrapper)) {
                    // The redirect target is built under the context path. The return skips the
                    // chain, but the finally block still runs.
                    response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + "/logout.jsp"));
                    logger.warn("请管理员注意：疑似会话被劫持，强制注销当前用户：" + UserUtil.getUserName(request) + "，攻击地址："
                            + wrapper.getRemoteAddr());
                    return;
                }

                setSecurityResponese(wrapper,response);
            }

            // Runs in safe mode as well, and also for OPTIONS requests.
            new EscapeParam(wrapper).init();
            // Preflight OPTIONS requests end here with only the headers set above and never reach
            // the chain.
            if("options".equalsIgnoreCase(request.getMethod())){return;}
            chain.doFilter(wrapper, response);
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }

    /**
     * 检查跨域访问的安全请求
     * @param request
     * @param response
     */
    private void setSecurityResponese(HttpServletRequest request,HttpServletResponse response){

        // The CORS handling has three cases. With an Origin and a trust list, the origin is echoed
        // only on an exact match. With an Origin and no trust list, the origin is always echoed.
        // Without an Origin, the wildcard is sent unless hard mode is on.
        String[] domains = TrustSiteChecker.getTrustSite();
        String origin= request.getHeader("Origin");
        String hardMode =  PasswordSecurityConfig.newInstance().getKmssHardMode();
        boolean allowCredentials = false;
        if (StringUtil.isNotNull(origin)) {

            if (domains!=null && domains.length > 0) {
                String domainStr=StringUtil.join(domains, ";");
                // Joining with ";" and splitting on commas or semicolons lets one configured entry
                // hold several sites, and "data:" is appended. For example, ["a.com,b.com"]
                // becomes "a.com,b.com;data:" and then ["a.com","b.com","data:"]. This expanded
                // array is also used in the CSP below.
                domainStr = domainStr + ";" + "data:";
                domains=domainStr.trim().split("\\s*[,;]\\s*");
                for(int i=0;i<domains.length;i++){
                	if(!"*".equals(domains[i]) && StringUtil.isNotNull(domains[i])){
                		if(origin.equals(domains[i])){
                			response.addHeader("Access-Control-Allow-Origin",domains[i]);
                		}
                	}
                }
                // Also true if code earlier in the chain already added this header.
                boolean containsACAO = response.getHeaderNames().contains("Access-Control-Allow-Origin");
                if (!containsACAO) {
                    if (logger.isWarnEnabled()) {
                        logger.warn("Found request from Origin[" + origin
                                + "] but no Access-Control-Allow-Origin in response. The trust site(s) is ["
                                + StringUtil.join(domains, ";") + "]");
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        Collection<String> headers = response.getHeaders("Access-Control-Allow-Origin");
                        logger.debug("Found request from Origin[" + origin
                                + "] and Access-Control-Allow-Origin in response is [" + headers + "]");
                    }
                }

                // OPTIONS, GET and POST each get Allow-Credentials in a separate step; other
                // methods such as PUT do not get it in this branch.
                if("options".equalsIgnoreCase(request.getMethod())){
                    allowCredentials = true;
                    response.addHeader("Access-Control-Allow-Credentials","true");
                    response.addHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
                }
               
                if("get".equalsIgnoreCase(request.getMethod())){
                    allowCredentials = true;
                    response.addHeader("Access-Control-Allow-Credentials","true");
                }

                // In hard mode every method gets the CSP and X-XSS-Protection 1. Otherwise only
                // POST gets the CSP, with protection set to 0.
                if("true".equalsIgnoreCase(hardMode))//开放内容安全策略，X-XSS-Protection策略
                {
                	response.setHeader("Content-Security-Policy", "default-src 'self' " + StringUtil.join(domains, " ") + " 'unsafe-inline' 'unsafe-eval'"); //Standards
                	response.setHeader("X-XSS-Protection", "1");//Internet explore
                }else{
                    if("post".equalsIgnoreCase(request.getMethod()))
                    {
                        response.setHeader("Content-Security-Policy", "default-src 'self' " + StringUtil.join(domains, " ") + " 'unsafe-inline' 'unsafe-eval'"); //Standards
                        response.setHeader("X-XSS-Protection", "0");//Internet explore
                    }
                }

                if("post".equalsIgnoreCase(request.getMethod())){
                    allowCredentials = true;
                    response.addHeader("Access-Control-Allow-Credentials","true");
                }
            } else {
                // With no trust list, any Origin is echoed, but credentials are allowed only for
                // the server's own origin.
                if (isSameOrigin(origin, request)) {
                    allowCredentials = true;
                    response.addHeader("Access-Control-Allow-Credentials","true");
                }
                response.addHeader("Access-Control-Allow-Origin", origin);
            }
        } else {
            // none cross request
            if (!"true".equalsIgnoreCase(hardMode)) {
                // Requests without an Origin header get the wildcard origin unless hard mode is
                // on.
                response.addHeader("Access-Control-Allow-Origin", "*");
            }

            if ("true".equalsIgnoreCase(hardMode)) {
                // Here the trust list goes into the CSP as configured, without the re-splitting or
                // "data:" added in the Origin branch. An empty list sends X-Frame-Options
                // SAMEORIGIN instead of a CSP.
                if (domains != null && domains.length > 0) {
                    boolean containsAll = false;
                    for(int i=0;i<domains.length;i++){
                        if ("*".equals(domains[i])) {
                            containsAll = true;
                        }
                    }
                    response.setHeader("Content-Security-Policy", "default-src 'self' " + StringUtil.join(domains, " ") + " 'unsafe-inline' 'unsafe-eval'"); //Standards
                } else {
                    response.addHeader("X-Frame-Options", "SAMEORIGIN");
                }

                response.setHeader("X-XSS-Protection", "1");//Internet explore
            } else {
                if ("post".equalsIgnoreCase(request.getMethod())) {
                    // Outside hard mode, a POST without an Origin gets a CSP that allows any
                    // source.
                    response.setHeader("Content-Security-Policy", "default-src * 'unsafe-inline' 'unsafe-eval'"); //Standards
                    response.setHeader("X-XSS-Protection", "0");//Internet explore
                }
            }
        }
        if("options".equalsIgnoreCase(request.getMethod())){
            // The Allow-Headers list is narrowed only when credentials were allowed above;
            // otherwise the wildcard is sent.
            if(allowCredentials){
                response.addHeader("Access-Control-Allow-Headers","X-Auth-Token, X-Accept-Language, X-Requested-With, Content-Type");
            }else{
                response.addHeader("Access-Control-Allow-Headers", "*");
            }
        }

        //开启禁缓存策略
        String noCacheMode =  PasswordSecurityConfig.newInstance().getKmssNoCacheMode();
        // Applies whether or not an Origin was present. A date header of -1 is a moment in the
        // past, so caches treat the response as already expired.
        if("true".equalsIgnoreCase(noCacheMode))  {
            //设置不缓存任何内容
            response.setHeader("Cache-Control", "no-cache");
            response.setDateHeader("Expires", -1);
            response.setHeader("Pragma", "no-cache");
        }
    }

    private static boolean isSameOrigin(String origin, HttpServletRequest request) {
        String scheme = request.getScheme();
        int port = request.getServerPort();
        StringBuilder own = new StringBuilder(scheme).append("://").append(request.getServerName());
        boolean defaultPort = ("http".equalsIgnoreCase(scheme) && port == 80)
                || ("https".equalsIgnoreCase(scheme) && port == 443);
        if (!defaultPort && port > 0) {
            own.append(':').append(port);
        }
        return origin.equalsIgnoreCase(own.toString());
    }

    /**
     * 注入防劫持代码：管理员或者登录用户修改IP后强制注销重新登录
     *
     * @param request 请求
     */
    private boolean checkSession(final HttpServletRequest request) {
        // The setting is read on every request, so changes apply without a restart.
        checkSession = "true".equals(PasswordSecurityConfig.newInstance().getKmssSessionCheck());
        if (!checkSession) {
            return true;
        } else {
            String remote = request.getRemoteAddr();
            // getSession() creates a session when none exists, so a client's first request records
            // its address and passes.
            String s_remote = (String) request.getSession().getAttribute("KMSS_REMOTEADDR_KEY");
            if (s_remote == null) {
                request.getSession().setAttribute("KMSS_REMOTEADDR_KEY", remote);
                return true;
            } else if (!s_remote.equals(remote)) {
                // Strips the context path before testing the URI. For example, context "/kms" and
                // URI "/kms/resource/x.js" give "/resource/x.js", which is allowed. Any other path
                // from a different address returns false, and doFilter then redirects to logout.
                // The stored address is never updated, so the check keeps failing for that
                // session.
                String uri = request.getRequestURI().substring(request.getContextPath().length());
                Boolean valid = uri.startsWith("/resource/") || uri.startsWith("/logout.jsp");
                return valid;
            } else {
                return true;
            }
        }
    }

    /**
     * safeMode and the static ResourceUtil flag are left as they are.
     */
    public void destroy() {
        encoding = null;
        filterConfig = null;
    }
}
