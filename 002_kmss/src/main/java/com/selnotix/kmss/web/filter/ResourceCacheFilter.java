/*
 * Adds caching headers to requests that carry s_cache, and answers 304 when If-Modified-Since
 * equals the startup time. Theme stylesheet requests with theme and key parameters go to ThemeUtil
 * instead of the chain. The startup time also serves as the public cache and mobileCache version
 * strings.
 */
package com.selnotix.kmss.web.filter;

import com.selnotix.kmss.sys.ui.util.ThemeUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 对静态资源添加缓存控制
 */
public class ResourceCacheFilter implements Filter {

    // URL版本号
    public static String cache;

    // 移动端URL版本号
    public static String mobileCache;

    // 本次服务启动时的系统时间
    private static long lastModified = System.currentTimeMillis() / 1000 * 1000;

    static {
        // lastModified is rounded down to whole seconds, e.g. 1234567 ms becomes 1234000. HTTP
        // date headers carry only seconds, so this lets If-Modified-Since match exactly.
        cache = String.valueOf(lastModified);
        mobileCache = String.valueOf(lastModified);
    }

    /**
     * Seven days in seconds, 604800. An expires init parameter replaces it and must parse as a
     * long, or init throws.
     */
    private long expires = 24 * 7 * 3600L;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (StringUtil.isNotNull(filterConfig.getInitParameter("expires"))) {
            expires = Long.parseLong(filterConfig.getInitParameter("expires"));
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp,
            FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;
        // 如果有缓存控制参数
        if (request.getParameter("s_cache") != null) {
            // 从请求头中获取客户端时间
            long reqModified = request.getDateHeader("If-Modified-Since");
            // 如果客户端时间不为0L，并且与服务器启动时间一致则返回304
            if (reqModified != 0x00 && reqModified == lastModified) {
                // An absent If-Modified-Since is returned as -1 and never matches. On a match,
                // reset clears the response and the request ends here without reaching the chain.
                response.reset();
                response.setStatus(304);
                return;
            } else {
                // 添加响应头
                response.addDateHeader("Last-Modified",
                        lastModified);
                response.addDateHeader("Expires",
                        lastModified + expires * 1000L);
                response.addHeader("Cache-Control",
                        new StringBuilder("max-age=")
                                .append(expires).toString());
            }
        }

        // ThemeUtil takes over only when both parameters are non-empty and the path, minus the
        // context path, starts with /sys/ui/extend/theme and ends with .theme.css. Otherwise the
        // request continues down the chain.
        String url = request.getRequestURI()
                .replaceFirst(request.getContextPath(), "");
        String theme = request.getParameter("theme");
        String key = request.getParameter("key");
        if (StringUtil.isNotNull(theme) && StringUtil.isNotNull(key)
                && url.endsWith(".theme.css")
                && url.startsWith("/sys/ui/extend/theme")) {
            // 由ThemeUtil处理theme.css请求
            ThemeUtil.service(request, response);
        } else {
            chain.doFilter(req, resp);
        }

    }
}
