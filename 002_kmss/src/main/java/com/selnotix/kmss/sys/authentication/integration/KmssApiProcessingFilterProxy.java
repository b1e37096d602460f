/*
 * Collects servlet filters that plugins register as API authentication extensions, sorts them by
 * their "order" parameter, and runs them in sequence ahead of the container's own chain.
 * afterPropertiesSet builds the processingFilters array once, from the extensions and from Spring
 * beans looked up in the application context. doFilter then walks that array through a per-request
 * VirtualFilterChain, which hands the request on to the real chain after the last filter. destroy
 * and doFilter both read the array, so afterPropertiesSet must have run first.
 */
package com.selnotix.kmss.sys.authentication.integration;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 获取后台处理的Filter类<br>
 * 得到filter的bean集合，并按照order进行排序，调用时按顺序调用doFilter
 */
public class KmssApiProcessingFilterProxy implements Filter,
        ApplicationContextAware, InitializingBean, DisposableBean {

    private ApplicationContext applicationContext;

    private Logger logger = LoggerFactory.getLogger(KmssApiProcessingFilterProxy.class);

    /**
     * Ascending by order and empty when no extension is registered; written once at startup and
     * afterwards only read by every request.
     */
    private Filter[] processingFilters;


    @Override
    public void destroy() {
        // Forwards shutdown to each plugin filter, in the same order the filters run.
        for (int index = 0; index < processingFilters.length; index++) {
            processingFilters[index].destroy();
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain filterChain) throws IOException, ServletException {
        // With no plugin filters, the request goes straight to the container chain without the
        // wrapper.
        if (processingFilters.length == 0) {
            filterChain.doFilter(request, response);
        } else {
            // A new chain is built per request because it carries its own position counter, so
            // concurrent requests never share a position.
            VirtualFilterChain virtualFilterChain = new VirtualFilterChain(
                    filterChain);
            virtualFilterChain.doFilter(request, response);
        }
    }

    /**
     * Each call runs the next plugin filter and passes this chain to it, so that filter's own
     * chain.doFilter call continues the sequence. With filters A and B, position 0 runs A; A's
     * call runs B at position 1; B's call finds position 2 equal to the length and enters the real
     * chain. A filter that does not call the chain ends the request there.
     */
    private class VirtualFilterChain implements FilterChain {
        private final FilterChain filterChain;

        private int currentPosition = 0;

        public VirtualFilterChain(FilterChain filterChain) {
            this.filterChain = filterChain;
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response)
                throws IOException, ServletException {
            if (currentPosition == processingFilters.length) {
                filterChain.doFilter(request, response);
            } else {
                // Advanced before the filter runs, so the re-entrant call from inside that filter
                // already sees the next index.
                currentPosition++;
                if (logger.isDebugEnabled()) {
                    logger.debug("Virtualfilterchain "
                            + processingFilters[currentPosition - 1]
                            .getClass().getSimpleName() + ".doFilter().");
                }

                processingFilters[currentPosition - 1].doFilter(request,
                        response, this);
            }
        }
    }

    @Override
    public void init(FilterConfig config) throws ServletException {

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        List<Object> processingFilterList = new ArrayList<Object>();
        IExtension[] allExtensions =
                Plugin.getExtensions("com.selnotix.kmss.sys.authentication", "*", "apiAuthenticationFilter");
        if (allExtensions != null && allExtensions.length > 0) {
            List<IExtension> useful = Arrays.asList(allExtensions);
            // Arrays.asList is backed by allExtensions, so this sort reorders that array in place.
            // The type of the first value decides how both are read: as Integer when it is one,
            // otherwise both are parsed from String. Orders "10" and "5" give 10 - 5 = 5, so the
            // "5" filter runs first.
            Collections.sort(useful, new Comparator<IExtension>() {

                @Override
                public int compare(IExtension o1, IExtension o2) {
                    Object obj1 = Plugin.getParamValue(o1, "order");
                    Object obj2 = Plugin.getParamValue(o2, "order");
                    int v1, v2;
                    if (obj1 instanceof Integer) {
                        v1 = (Integer) obj1;
                        v2 = (Integer) obj2;
                    } else {
                        v1 = Integer.valueOf((String) obj1);
                        v2 = Integer.valueOf((String) obj2);
                    }
                    return v1 - v2;
                }
            });
            for (IExtension extesion : useful) {
                String beanName = Plugin.getParamValueString(extesion, "bean");
                // A missing bean or a bean that is not a Filter makes afterPropertiesSet throw,
                // which stops this proxy from being initialised.
                Object bean = applicationContext.getBean(beanName);
                if (!(bean instanceof Filter)) {
                    throw new Exception("the bean:" + beanName
                            + " must implements the interface:Filter");
                }
                processingFilterList.add(bean);
            }
        }
        processingFilters = processingFilterList
                .toArray(new Filter[0]);

        init(null);
    }
}
