/*
 * Combines the Filter beans registered under the authenticationProcessingFilter extension point
 * into one servlet filter. After Spring injects the context, afterPropertiesSet collects those
 * beans sorted by their order parameter, or falls back to the single bean named
 * authenticationProcessingFilter, stores them in processingFilters and initialises them with a
 * null config. Each request clears BackgroundTempUserHolder and then runs the beans in order
 * through an inner VirtualFilterChain. The end of that chain hands the request to the container's
 * chain while the current KMSSUser is held in BackgroundTempUserHolder. A ServletException caused
 * by UserInfoException becomes a redirect chosen by a session flag instead of propagating, and
 * LotusUtil.destroySession runs after every request.
 */
package com.selnotix.kmss.sys.authentication.integration;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authentication.background.BackgroundTempUserHolder;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.validate.Config;
import com.selnotix.kmss.sys.authentication.user.validate.UserInfoException;
import com.selnotix.kmss.util.LotusUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.filter.GenericFilterBean;

/**
 * 安全框架处理过属性替换类，把extension-point authenticationProcessingFilter中的所有bean当作一个处理过滤器使用。
 * 需要通过applicationContext中取得所有扩展点authenticationProcessingFilter 的实现。
 */

public class KmssProcessingFilterProxy implements Filter,
        ApplicationContextAware, InitializingBean, DisposableBean {

    /**
     * Set by Spring through setApplicationContext, which happens before afterPropertiesSet, since
     * afterPropertiesSet needs it to look up the filter beans.
     */
    private ApplicationContext applicationContext;

    private Logger logger = LoggerFactory
            .getLogger(KmssProcessingFilterProxy.class);

    /**
     * Filled once in afterPropertiesSet, in execution order. destroy, init and every request read
     * it, so they all rely on afterPropertiesSet having run first.
     */
    private Filter[] processingFilters;

    @Override
    public void destroy() {
        // Passes destroy to each delegate in the same order in which they run.
        for (int i = 0; i < processingFilters.length; i++) {
            processingFilters[i].destroy();
        }
    }

    @Override
    public void doFilter(ServletRequest request,
            ServletResponse response,
            FilterChain filterChain) throws IOException, ServletException {

        // 清理旧的后台临时用户缓存
        BackgroundTempUserHolder.remove();

        // With no delegates, the request goes straight to the container chain. Otherwise a new
        // VirtualFilterChain is made for each request because it keeps its own position.
        try {
            if (processingFilters.length == 0) {
                filterChain.doFilter(request, response);
            } else {
                KmssProcessingFilterProxy.VirtualFilterChain virtualFilterChain =
                        new KmssProcessingFilterProxy.VirtualFilterChain(
                                filterChain);
                virtualFilterChain.doFilter(request, response);
            }
        } catch (ServletException e) {
            // Only a ServletException whose root cause is UserInfoException is handled here; any
            // other ServletException is rethrown unchanged.
            if (e.getRootCause() != null && e
                    .getRootCause() instanceof UserInfoException) {
                HttpServletRequest httpRequest = (HttpServletRequest) request;
                String userInfo = (String) httpRequest.getSession()
                        .getAttribute(Config.USER_INFO_KEY);

                // Uses the path info when present and the servlet path otherwise. A bare "/"
                // becomes empty, so it can never equal one of the three page paths below.
                String path = httpRequest.getPathInfo();
                if (StringUtil.isNull(path)) {
                    path = httpRequest.getServletPath();
                }
                path = "/".equals(path) ? "" : path;
                // These three byte arrays are turned into the request paths of the pages this
                // handler redirects to, using the platform default charset.
                String overtime =
                        new String(new byte[] { 47, 114, 101, 115, 111, 117,
                                114, 99, 101, 47, 106, 115, 112, 47, 117, 115,
                                101, 114, 95, 111, 118, 101, 114, 116, 105, 109,
                                101, 46, 106, 115, 112 });

                String exception =
                        new String(new byte[] { 47, 114, 101, 115, 111, 117,
                                114, 99, 101, 47, 106, 115, 112, 47, 117, 115,
                                101, 114, 95, 101, 120, 99, 101, 112, 116, 105,
                                111, 110, 46, 106, 115, 112 });

                String overcount =
                        new String(new byte[] { 47, 114, 101, 115, 111, 117,
                                114, 99, 101, 47, 106, 115, 112, 47, 117, 115,
                                101, 114, 95, 111, 118, 101, 114, 99, 111, 117,
                                110, 116, 46, 106, 115, 112 });

                // If the failing request already targets one of those pages, it ends here without
                // a redirect, so a page is never redirected to itself.
                if (overtime.equals(path) || overcount.equals(path)
                        || exception.equals(path)) {
                    return;
                }

                // getSession() above creates a session when none exists. The flag value picks the
                // target: "overtime", "exception" or "overcount" each redirect to the matching
                // path under the context path, for example "/kms" plus the overtime path. A null
                // flag or any other value sends nothing, and the exception is still swallowed.
                String contextPath = httpRequest.getContextPath();
                contextPath = StringUtil.isNull(contextPath) ? "" : contextPath;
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
                return;
            }
            throw e;
        }
        finally {
            // This runs after a normal return, after a handled redirect and after a rethrow alike.
            LotusUtil.destroySession();
        }
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        // Called from afterPropertiesSet with a null config. A GenericFilterBean is skipped in
        // that case with a warning, because its init rejects a null config; every other delegate
        // receives init(null).
        for (int i = 0; i < processingFilters.length; i++) {
            Filter filter = processingFilters[i];
            if (GenericFilterBean.class.isInstance(filter)
                    && config == null) {
                if (logger.isWarnEnabled()) {
                    logger.warn(filter.getClass().getName()
                            + " is a GenericFilterBean, cannot execute init with a null value, "
                            + "be sure this situation is accepted.");
                }
                continue;
            }
            processingFilters[i].init(config);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void afterPropertiesSet() throws Exception {
        List processingFilterList = new ArrayList();
        // Gathers extensions from any plugin, matched by "*", under the authentication extension
        // point.
        IExtension[] globalExtensions = Plugin.getExtensions(
                "com.selnotix.kmss.sys.authentication", "*",
                "authenticationProcessingFilter");
        // 为空时使用默认
        if (globalExtensions == null || globalExtensions.length == 0) {
            Object bean = applicationContext
                    .getBean("authenticationProcessingFilter");
            processingFilterList.add(bean);
        } else {
            // 按扩展点的order参数排序
            List<IExtension> enabledExtensions =
                    Arrays.asList(globalExtensions);
            // Sorts the array in place through the Arrays.asList view, in ascending order. The
            // order values are read as Integers when the first one is an Integer and are parsed
            // from Strings otherwise. For example, orders "10" and "2" give 10 - 2 = 8, so the "2"
            // extension runs first.
            Collections.sort(enabledExtensions, new Comparator<IExtension>() {
                @Override
                public int compare(IExtension o1, IExtension o2) {
                    Object obj1 = Plugin.getParamValue(o1, "order");
                    Object obj2 = Plugin.getParamValue(o2, "order");
                    int order1, order2;
                    if (obj1 instanceof Integer) {
                        order1 = ((Integer) obj1).intValue();
                        order2 = ((Integer) obj2).intValue();
                    } else {
                        order1 = Integer.valueOf((String) obj1);
                        order2 = Integer.valueOf((String) obj2);
                    }
                    return order1 - order2;
                }
            });

            // The bean parameter of each extension names a Spring bean. A bean that does not
            // implement Filter stops startup with an exception.
            for (IExtension extesion : enabledExtensions) {
                String beanName = Plugin.getParamValueString(extesion, "bean");
                Object bean = applicationContext.getBean(beanName);
                if (!(bean instanceof Filter)) {
                    throw new Exception("the bean:" + beanName
                            + " must implements the interface:Filter");
                }
                processingFilterList.add(bean);
            }
        }

        processingFilters = (Filter[]) processingFilterList
                .toArray(new Filter[0]);
        // Delegates are initialised here, right after the array is built, with a null config.
        init(null);
    }

    /**
     * Walks processingFilters for a single request. Each delegate calls doFilter on this chain to
     * move on to the next delegate.
     */
    private class VirtualFilterChain implements FilterChain {

        private final FilterChain filterChain;

        /**
         * Index of the next delegate to run. It equals processingFilters.length once every
         * delegate has been entered.
         */
        private int currentPosition = 0;

        public VirtualFilterChain(FilterChain filterChain) {
            this.filterChain = filterChain;
        }

        @Override
        public void doFilter(ServletRequest request,
                ServletResponse response) throws IOException, ServletException {

            // At the end of the chain, the user resolved from the request is held in
            // BackgroundTempUserHolder only while the container chain runs. It is removed in
            // finally even if that chain throws.
            if (currentPosition == processingFilters.length) {
                try {
                    KMSSUser kmssUser = UserUtil.getKMSSUser((HttpServletRequest) request);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Virtualfilterchain going to the end, found kmssUser ["
                                + kmssUser
                                + "]");
                    }
                    BackgroundTempUserHolder.set(kmssUser);
                    filterChain.doFilter(request, response);
                } finally {
                    BackgroundTempUserHolder.remove();
                }
            } else {
                // Incremented before delegating so that the delegate's call back into this chain
                // runs the next filter. With two delegates, position 0 runs the first and becomes
                // 1, 1 runs the second and becomes 2, and then 2 equals the length, so the
                // container chain runs.
                currentPosition++;
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("Virtualfilterchain "
                                    + processingFilters[currentPosition - 1]
                                    .getClass().getSimpleName()
                                    + ".doFilter().");
                }
                processingFilters[currentPosition - 1].doFilter(request,
                        response, this);
            }
        }
    }

}
