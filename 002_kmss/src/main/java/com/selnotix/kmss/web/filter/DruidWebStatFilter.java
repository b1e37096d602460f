/*
 * Lets Druid's WebStatFilter start even when no FilterConfig is supplied, by building one from the
 * Spring web application context. The context must arrive through setApplicationContext before
 * init is called. A supplied config is used as is, and if neither a config nor a web context is
 * available, the parent init is skipped.
 */
package com.selnotix.kmss.web.filter;

import com.alibaba.druid.support.http.WebStatFilter;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.WebApplicationContext;

/**
 * 在未传入FilterConfig时，基于Spring上下文构造配置来初始化 com.alibaba.druid.support.http.WebStatFilter，
 * 其中“realIpHeader”取自“kmss.clientip.request.headernames”的配置信息。
 */
public class DruidWebStatFilter extends WebStatFilter implements ApplicationContextAware {
    private ApplicationContext applicationContext;

    @Override
    public void init(FilterConfig config) throws ServletException {
        FilterConfig _config = config;
        if (_config == null && applicationContext != null && applicationContext instanceof WebApplicationContext) {
            _config = new FilterConfig() {
                @Override
                public String getFilterName() {
                    return "DruidWebStatFilter";
                }

                @Override
                public String getInitParameter(String name) {
                    // Only two names get an answer. exclusions returns the druid admin path
                    // pattern, and realIpHeader comes from kmss.clientip.request.headernames when
                    // that setting is non-empty. Every other name, or an empty setting, yields
                    // null.
                    if ("exclusions".equals(name)) {
                        return "/sys/admin/druid/*";
                    } else if ("realIpHeader".equals(name)) {
                        String realIpHeader = ResourceUtil.getKmssConfigString("kmss.clientip.request.headernames");
                        if (StringUtil.isNotNull(realIpHeader)) {
                            return realIpHeader;
                        }
                    }
                    return null;
                }

                @Override
                public Enumeration getInitParameterNames() {
                    return null;
                }

                @Override
                public ServletContext getServletContext() {
                    // The cast holds because this config is only built after init has checked that
                    // the context is a WebApplicationContext.
                    return ((WebApplicationContext) applicationContext).getServletContext();
                }
            };
        }
        if (_config != null) {
            super.init(_config);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
