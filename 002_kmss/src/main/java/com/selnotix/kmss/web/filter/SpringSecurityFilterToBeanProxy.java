/*
 * Extends Spring's DelegatingFilterProxy and adds steps around the delegated security chain.
 * Before delegating, it blocks requests under a licensed module whose expiry time has passed. For
 * a user already signed in, it also picks the locale from j_lang, X-Accept-Language or the
 * User-Agent. After delegating, it compares the session's Authentication from before and after. A
 * new or different principal sets the locale, publishes EKPAuthenticationSuccessEvent and follows
 * the redirect captured by KmssRedirectStrategy. A UserInfoException becomes a redirect to a
 * status page chosen by a session attribute. KmssRedirectStrategy is cleared in finally on every
 * path.
 */
package com.selnotix.kmss.web.filter;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationSuccessEvent;
import com.selnotix.kmss.sys.authentication.integration.KmssRedirectStrategy;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.validate.Config;
import com.selnotix.kmss.sys.authentication.user.validate.UserInfoException;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.profile.model.LoginConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.util.RequestUtils;
import com.selnotix.kmss.web.util.RestResponseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * Filter配置类
 *
 *
 */
public class SpringSecurityFilterToBeanProxy extends DelegatingFilterProxy {
    private Logger logger = LoggerFactory.getLogger(SpringSecurityFilterToBeanProxy.class);

    /**
     * Maps a module path to its expiry time in milliseconds, held as text. It is built once in
     * initFilterBean and read on each request, so license changes take effect only after the
     * filter is initialised again.
     */
    private Map<String, String> moduleExpireMap = null;

    /**
     * Target of expired-module redirects. The request path is also compared against it so that
     * this page itself is let through.
     */
    private String module_path = new String(new byte[] { 47, 114, 101, 115, 111, 117, 114, 99, 101, 47, 106, 115, 112, 47, 109, 111, 100, 117, 108, 101, 95, 101, 120, 112, 105, 114, 101, 100, 46, 106, 115, 112 });

    @Override
    protected void initFilterBean() throws ServletException {
        super.initFilterBean();
        // getExpiredModulePath dereferences this map without a null check, so doFilter depends on
        // this initialisation having run.
        moduleExpireMap = getModuleExpireMap();
    }

    public final void doFilter(ServletRequest request, ServletResponse response,
                               FilterChain chain) throws IOException, ServletException {
        if (!(request instanceof HttpServletRequest)) {
            throw new ServletException("Can only process HttpServletRequest");
        }
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        // getSession() creates a session when none exists, so every request that gets past here
        // has one.
        HttpSession session = httpRequest.getSession();

        // 处理对过期模块的请求
        String expiredModulePath = getExpiredModulePath(httpRequest, (HttpServletResponse)response);
        if (StringUtil.isNotNull(expiredModulePath)) {
            if (logger.isWarnEnabled()) {
                logger.warn(
                        new StringBuilder("发现对过期模块").append(expiredModulePath).append("的请求:")
                                .append("\r\nremoteHost: ").append(httpRequest.getRemoteHost())
                                .append("\r\n,remoteAddr: ").append(httpRequest.getRemoteAddr())
                                .append("\r\n,port: ").append(httpRequest.getRemotePort())
                                .append("\r\n,requestURI: ").append(httpRequest.getRequestURI())
                                .toString());
            }
            // handled is false only when the request is already for the expired-module page, which
            // then continues through the chain.
            boolean handled = handleExpiredModulePath((HttpServletRequest)request, (HttpServletResponse)response, expiredModulePath);
            if (handled) {
                return;
            }
        }

        // Captured before delegation so the comparison afterwards can tell a fresh login from an
        // existing one.
        Authentication authBefore = getAuthentication(session);
        if (authBefore != null && SysLangUtil.isLangEnabled()) {
            // 锁定语言并存储到Cookie
            String lang = request.getParameter("j_lang");
            if(StringUtil.isNull(lang)){
                lang = httpRequest.getHeader("X-Accept-Language");
            }
            ArrayList<String> supportLangList = SysLangUtil.getSupportedLangList();
            // A supported language from the parameter or header sets the locale and cookie
            // directly. Otherwise the User-Agent locale is applied only when the hidden-lang
            // setting is non-null and not "false"; if it is not applied, the user's own locale is
            // written back to the session. Any exception in that branch is swallowed, so locale
            // problems never block the request.
            if(lang!=null&&supportLangList.contains(lang)){

                ResourceUtil.setUserLocal((HttpServletRequest)request);
                ResourceUtil.addLangCookie(request,response);
            }else{
                try{
                Locale locale = ResourceUtil.getLocaleByUA(((HttpServletRequest)request).getHeader("User-Agent"));
                LoginConfig loginconfig = new LoginConfig();
                String hidelang = loginconfig.getHiddenLang();//判断此功能是否开启
                KMSSUser user = UserUtil.getKMSSUser((HttpServletRequest)request);
                if(hidelang != null && !"false".equals(hidelang)){
                    if(locale!=null){
                        user.setLocale(locale);
                        session.setAttribute("com.selnotix.kmss.web.action.LOCALE",locale);
                    }
                    ResourceUtil.addLangCookie(request, response);
                }else {
                     Locale userLang = user.getLocale();
                     user.setLocale(userLang);
                     session.setAttribute("com.selnotix.kmss.web.action.LOCALE",userLang);
                }
                }catch(Exception e){}
            }
        }
        try {
            super.doFilter(request, response, chain);
            // 获取登录后的跳转地址
            String redirectUrl = KmssRedirectStrategy.getRedirectUrl();

            // Fetched again because the delegated chain may have replaced the session during login
            // or logout.
            session = ((HttpServletRequest)request).getSession();
            Authentication authAfter = getAuthentication(session);

            // 登录验证没有匹配，没有登录
            if (authAfter == null && authBefore == null) {
                return;
            }
            // 注销
            if (authAfter == null) {
                return;
            }
            if (authBefore != null) {
                Object before = authBefore.getPrincipal();
                Object after = authAfter.getPrincipal();
                // Same principal before and after means an existing login: only the pending
                // redirect is followed, and no event is published.
                if (after.equals(before)) {
                    // 存在authBefore和authAfter，两个相同，即之前已登录了用户，不再进行登录成功发布事件
                    if (StringUtil.isNotNull(redirectUrl) && !response.isCommitted()) {
                        ((HttpServletResponse)response).sendRedirect(redirectUrl);
                    }
                    return;
                }
            }
            // Reached on a first login or when the principal changed.
            ResourceUtil.setUserLocal((HttpServletRequest)request);
            ResourceUtil.addLangCookie(request,response);
            // autoBefore不存在，或者前后不同，那么需要触发EKPAuthenticationEvent
            getWebApplicationContext(session.getServletContext()).publishEvent(
                    new EKPAuthenticationSuccessEvent(authAfter, new RequestContext((HttpServletRequest)request), this.getClass()));
            // A redirect is sent only while the response is uncommitted, because sendRedirect on a
            // committed response throws.
            if (redirectUrl != null && !response.isCommitted()) {
                ((HttpServletResponse)response).sendRedirect(redirectUrl);
            }
        } catch (Exception e) {
            // A ServletException is rethrown unless its root cause is a UserInfoException. A
            // wrapped UserInfoException falls through, fails the direct instanceof test below and
            // is wrapped again. Only a UserInfoException thrown directly is turned into a
            // redirect.
            if (e instanceof ServletException
                    && (((ServletException)e).getRootCause() == null || !(((ServletException)e)
                    .getRootCause() instanceof UserInfoException))) {
                throw e;
            }
            if (e instanceof UserInfoException) {
                // 不允许访问情况下（过期，例外，超数）直接跳转到相应的页面
                String userInfo = (String) httpRequest.getSession().getAttribute(Config.USER_INFO_KEY);
                String path = httpRequest.getPathInfo();
                if(StringUtil.isNull(path)){
                    path = httpRequest.getServletPath();
                }
                // The root path "/" is mapped to "" so it compares as empty.
                path = "/".equals(path)?"":path;
                String overtime = new String(new byte[] { 47, 114, 101, 115, 111, 117, 114, 99, 101, 47, 106, 115, 112, 47, 117, 115, 101, 114, 95, 111, 118, 101, 114, 116, 105, 109, 101, 46, 106, 115, 112 });
                String exception = new String(new byte[] { 47, 114, 101, 115, 111, 117, 114, 99, 101, 47, 106, 115, 112, 47, 117, 115, 101, 114, 95, 101, 120, 99, 101, 112, 116, 105, 111, 110, 46, 106, 115, 112 });
                String overcount = new String(new byte[] { 47, 114, 101, 115, 111, 117, 114, 99, 101, 47, 106, 115, 112, 47, 117, 115, 101, 114, 95, 111, 118, 101, 114, 99, 111, 117, 110, 116, 46, 106, 115, 112 });
                // A request already for one of the three status pages returns without redirecting,
                // which prevents a redirect loop.
                if(overtime.equals(path)||overcount.equals(path)||exception.equals(path)) {
                    return;
                }
                String contextPath = httpRequest.getContextPath();
                contextPath = StringUtil.isNull(contextPath) ? "" : contextPath;
                // Once the response is committed no redirect is possible, so the exception is
                // passed on.
                if (response.isCommitted()) {
                    throw (UserInfoException)e;
                } else {
                    // The userInfo value picks the page. An empty or unrecognised value leaves the
                    // response untouched.
                    if (StringUtil.isNotNull(userInfo)) {
                        if ("overtime".equals(userInfo)) {
                            ((HttpServletResponse) response)
                                    .sendRedirect(contextPath + overtime);
                        }
                        if ("exception".equals(userInfo)) {
                            ((HttpServletResponse) response)
                                    .sendRedirect(contextPath + exception);
                        }
                        if ("overcount".equals(userInfo)) {
                            ((HttpServletResponse) response)
                                    .sendRedirect(contextPath + overcount);
                        }
                    }
                }
            } else {
                throw new ServletException(e);
            }
        }finally {
            // 清空KmssRedirectStrategy中保存的跳转信息
            KmssRedirectStrategy.cleanup();
        }
    }

    /**
     * Reads the SecurityContext from the "SPRING_SECURITY_CONTEXT" session attribute. It returns
     * null for a missing session or context, and for any exception, such as reading from an
     * invalidated session.
     */
    public static Authentication getAuthentication(HttpSession session) {
        try {
            if (session == null) {
                return null;
            }
            SecurityContext context = (SecurityContext)session.getAttribute("SPRING_SECURITY_CONTEXT");
            if (context == null) {
                return null;
            }
            return context.getAuthentication();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取webapp容器上下文
     *
     * @param servletContext
     * @return
     */
    private WebApplicationContext getWebApplicationContext(ServletContext servletContext) {
        // Throws IllegalStateException if no root web application context is registered.
        return WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
    }

    /**
     * Parses "key=value|key=value". For example, "x/y=5000|bad|a=b=c" gives only {x/y: 5000}:
     * pieces without "=" or with more than one "=" are dropped. A later duplicate key overwrites
     * an earlier one. An empty license value gives an empty map, which turns the expiry check off.
     */
    private Map<String, String> getModuleExpireMap() {
        Map<String, String> map = new HashMap<>();
        String keyValue = LicenseUtil.get("license-sign-module-expire");
        if (StringUtil.isNotNull(keyValue)) {
            String[] split1 = keyValue.split("\\|");
            for (String each : split1) {
                if (each.contains("=")) {
                    String[] split2 = each.split("=");
                    if (split2.length == 2) {
                        map.put(split2[0], split2[1]);
                    }
                }
            }
            return map;
        }
        return map;
    }

    /**
     * For API and data URIs, the module name with "-" replaced by "/" stands in for the URI. Each
     * key found as a substring is then confirmed segment by segment. For example, key "km/doc" and
     * URI "/kms/km/doc/view.do" split into ["","kms","km","doc","view.do"]; "km" at index 2 is
     * followed by "doc", so it matches. "/kms/km/docx" contains the substring, but "docx" differs
     * from "doc". The first expired match in map iteration order is returned.
     */
    private String getExpiredModulePath(HttpServletRequest request,
                                        HttpServletResponse response) {
        if (moduleExpireMap.isEmpty()) {
            return null;
        }
        String requestURI = RequestUtils.getRequestURI(request);
        if (RequestUtils.isApiUri(requestURI) || RequestUtils.isDataUri(requestURI)) {
            String[] module_service = RequestUtils.extractModuleAndServiceNameFromUri(requestURI);
            if (StringUtil.isNotNull(module_service[0])) {
                requestURI = module_service[0].replaceAll("-", "/");
            }
        }
        Iterator<Map.Entry<String, String>> it = moduleExpireMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, String> next = it.next();
            if (requestURI.contains(next.getKey())) {
                // 按路径段精确判断模块路径
                String[] modulePaths = next.getKey().split("/");
                int modulePathsLen = modulePaths.length;
                String[] split = requestURI.split("/");
                boolean matches = false;
                for (int i = 0; i < split.length; i++) {
                    String keyword = split[i];
                    if (keyword.equals(modulePaths[0])) {
                        // A one-segment key matches on its first segment alone; the inner loop
                        // then does not run.
                        if (modulePathsLen == 1) {
                            matches = true;
                        }
                        boolean allMatch = true;
                        for(int j = 1; j < modulePathsLen; j++) {
                            if (i + j >= split.length || !split[i + j].equals(modulePaths[j])) {
                                allMatch = false;
                                break;
                            }
                        }
                        if (allMatch) {
                            matches = true;
                        }
                    }
                }
                if (matches) {
                    // A non-numeric value makes parseLong throw NumberFormatException, which
                    // escapes doFilter.
                    Long expire = Long.parseLong(next.getValue());
                    if (System.currentTimeMillis() >= expire) {
                        return next.getKey();
                    }
                }
            }
        }
        return null;
    }

    private boolean handleExpiredModulePath(HttpServletRequest httpRequest, HttpServletResponse response,
                                            String expiredModulePath) throws IOException, ServletException {
        // API and data requests receive a 503 body instead of a redirect to a page.
        if (RequestUtils.isApiRequest(httpRequest) || RequestUtils.isDataRequest(httpRequest)) {
            RestResponseUtils.writeResponseBody(httpRequest, response, HttpStatus.SERVICE_UNAVAILABLE);
            return true;
        }
        String contextPath = httpRequest.getContextPath();
        contextPath = StringUtil.isNull(contextPath) ? "" : contextPath;
        String path = httpRequest.getPathInfo();
        if (StringUtil.isNull(path)) {
            path = httpRequest.getServletPath();
        }
        path = "/".equals(path) ? "" : path;
        if (module_path.equals(path)) {
            return false;
        }
        // Records the expired module in the session before redirecting, so it is available after
        // the redirect.
        httpRequest.getSession().setAttribute("expired_module_path", expiredModulePath);
        String redirectTo = contextPath + module_path;
        response.sendRedirect(redirectTo);
        return true;
    }

}
