/*
 * Spring Security entry point that sends unauthenticated requests to a login page. The login URL
 * is injected through setLoginFormUrl, but a "redirectURL" plugin extension, read once when the
 * class loads, replaces any injected value. commence answers user agents ending in "; ms-office)"
 * with a plain text body. It redirects to an absolute configured URL, filling ${url} with the
 * escaped original request address. Otherwise it redirects to the login path under the base URL
 * that getHomePagePath builds, adding corpid when present. afterPropertiesSet requires
 * loginFormUrl to be set already.
 */
package com.selnotix.kmss.sys.authentication.integration;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.PortMapper;
import org.springframework.security.web.PortMapperImpl;
import org.springframework.security.web.PortResolver;
import org.springframework.security.web.PortResolverImpl;
import org.springframework.util.Assert;

public class KmssAuthenticationEntryPoint implements AuthenticationEntryPoint, InitializingBean {

    private static Logger logger = LoggerFactory.getLogger(KmssAuthenticationEntryPoint.class);

    /**
     * Null when no extension exists, in which case the injected login URL is kept.
     */
    private static String kmssLoginFormUrl;

    static {
        IExtension extension = Plugin.getExtension(
                "com.selnotix.kmss.sys.authentication", "*", "redirectURL");
        if (extension != null) {
            kmssLoginFormUrl = Plugin.getParamValueString(extension,
                    "loginFormUrl");
        }
    }

    private PortMapper portMapper = new PortMapperImpl();

    private PortResolver portResolver = new PortResolverImpl();

    private String loginFormUrl;

    private boolean forceHttps = false;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Fails startup when no login URL was injected and no extension supplied one.
        Assert.hasLength(loginFormUrl, "loginFormUrl must be specified");
        Assert.notNull(portMapper, "portMapper must be specified");
        Assert.notNull(portResolver, "portResolver must be specified");
    }

    /**
     * Performs the redirect to the login form URL.
     */
    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException, ServletException {
        String ua = request.getHeader("User-Agent");
        // These clients get a text message instead of a redirect, and the response status is left
        // as it is.
        if (ua != null && ua.endsWith("; ms-office)")) {
            response.getWriter().write("the user agent should not contain : 'ms-office'");
            return;
        }
        // 如果配置的loginFormUrl以http开头，则直接跳转到该地址
        if (loginFormUrl.toLowerCase().trim().startsWith("http")) {
            String redirectUrl = loginFormUrl;
            // The return address is the target URL saved in the session, or else rebuilt from the
            // base URL, servlet path, path info and query string.
            if (redirectUrl.indexOf("${url}") > -1 || redirectUrl.indexOf("${URL}") > -1) {
                // getSession() without an argument creates a session if the request has none.
                String oldUrl = (String) request.getSession().getAttribute("SPRING_SECURITY_TARGET_URL");
                if (StringUtil.isNull(oldUrl)) {
                    String queryString = request.getQueryString();
                    if (StringUtil.isNotNull(queryString)) {
                        queryString = "?" + request.getQueryString();
                    } else {
                        queryString = "";
                    }
                    String pathInfo = request.getPathInfo();
                    oldUrl = getHomePagePath(request) + request.getServletPath()
                            + (pathInfo != null ? pathInfo : "") + queryString;
                }
                // '%' is escaped first so the '%' introduced by the next two replacements is not
                // escaped again. "/a?x=1&y=2" becomes "/a%3Fx=1%26y=2".
                oldUrl = StringUtil.replace(oldUrl, "%", "%25");
                oldUrl = StringUtil.replace(oldUrl, "?", "%3F");
                oldUrl = StringUtil.replace(oldUrl, "&", "%26");
                // Swaps the scheme of the return address for the current request's scheme before
                // it is substituted.
                oldUrl = updateUrl(request, oldUrl);
                redirectUrl = StringUtil.replace(redirectUrl, "${url}", oldUrl);
                redirectUrl = StringUtil.replace(redirectUrl, "${URL}", oldUrl);
            }
            // encodeRedirectURL may append the session id when cookies are not in use.
            response.sendRedirect(response.encodeRedirectURL(redirectUrl));
            return;
        }
        // 重定向到登录页面
        String redirectUrl = getHomePagePath(request) + loginFormUrl;
        // "?" or "&" is chosen by whether the URL already has a query: "/login.jsp" becomes
        // "/login.jsp?corpid=c1", and "/login.jsp?a=1" becomes "/login.jsp?a=1&corpid=c1". The
        // value is appended as it is, without encoding.
        String corpid = (String) request.getAttribute("corpid");
        if (StringUtil.isNotNull(corpid)) {
            if (redirectUrl.contains("?")) {
                redirectUrl += "&corpid=" + corpid;
            } else {
                redirectUrl += "?corpid=" + corpid;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Redirecting to: " + redirectUrl);
        }
        response.sendRedirect(response.encodeRedirectURL(redirectUrl));
    }

    /**
     * Builds the base URL (scheme, host, port and context path) of the current request.
     *
     * @param request holding the current HTTP information
     */
    private String getHomePagePath(ServletRequest request) {
        HttpServletRequest req = (HttpServletRequest) request;
        String scheme = req.getScheme();
        String serverName = request.getServerName();
        int serverPort = portResolver.getServerPort(request);
        String contextPath = req.getContextPath();

        // The scheme is lowercased only for these checks, and the URL keeps the scheme exactly as
        // the request reported it.
        boolean inHttp = "http".equals(scheme.toLowerCase());
        boolean inHttps = "https".equals(scheme.toLowerCase());

        boolean includePort = true;

        if (inHttp && (serverPort == 80)) {
            includePort = false;
        } else if (inHttps && (serverPort == 443)) {
            includePort = false;
        }

        String url = scheme + "://" + serverName
                + (includePort ? (":" + serverPort) : "") + contextPath;

        // Add force https support on login
        if (forceHttps && inHttp) {
            // Rewrites the base URL to https with the mapped port, for example 8080 to 8443 with
            // the default PortMapperImpl mapping. When no mapping exists, the http URL is kept.
            Integer httpsPort = portMapper.lookupHttpsPort(new Integer(
                    serverPort));

            if (httpsPort != null) {
                // Overwrite scheme and port in the redirect URL
                if (httpsPort.intValue() == 443) {
                    includePort = false;
                } else {
                    includePort = true;
                }
                url = "https://" + serverName
                        + (includePort ? (":" + httpsPort) : "") + contextPath;
            }
        }

        return url;
    }

    /**
     * @return value of forceHttps
     */
    public boolean getForceHttps() {
        return forceHttps;
    }

    public String getLoginFormUrl() {
        return loginFormUrl;
    }

    public PortMapper getPortMapper() {
        return portMapper;
    }

    public PortResolver getPortResolver() {
        return portResolver;
    }

    /**
     * @param forceHttps new value of forceHttps
     */
    public void setForceHttps(boolean forceHttps) {
        this.forceHttps = forceHttps;
    }

    /**
     * Sets the URL for the login form.
     *
     * @param loginFormUrl
     */
    public void setLoginFormUrl(String loginFormUrl) {
        // A login URL from the plugin extension always wins over the value passed in.
        if (kmssLoginFormUrl == null) {
            this.loginFormUrl = loginFormUrl;
        } else {
            this.loginFormUrl = kmssLoginFormUrl;
        }
    }

    public void setPortMapper(PortMapper portMapper) {
        this.portMapper = portMapper;
    }

    public void setPortResolver(PortResolver portResolver) {
        this.portResolver = portResolver;
    }

    // 将url的协议替换为当前请求的协议
    private String updateUrl(ServletRequest request, String url) {
        String scheme = request.getScheme();
        if (StringUtil.isNotNull(scheme) && !url.startsWith(scheme) && url.contains(":")) {
            url = scheme + url.substring(url.indexOf(":"));
        }
        return url;
    }
}
