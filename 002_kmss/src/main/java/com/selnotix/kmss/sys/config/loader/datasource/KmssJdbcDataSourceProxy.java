/*
 * Routes every DataSource call to a target chosen once at startup: the bean named by
 * kmss.jdbc.datasource if that is set, otherwise the injected default.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.datasource.DelegatingDataSource;

public class KmssJdbcDataSourceProxy extends DelegatingDataSource implements ApplicationContextAware {

    private DataSource defaultDataSource = null;

    public void setDefaultDataSource(DataSource defaultDataSource) {
        this.defaultDataSource = defaultDataSource;
    }

    private ApplicationContext context = null;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.context = context;
    }

    @Override
    public void afterPropertiesSet() {
        String datasourceName = ResourceUtil.getKmssConfigString("kmss.jdbc.datasource");
        if (StringUtil.isNotNull(datasourceName)) {
            // Uses the context from setApplicationContext, which Spring calls before
            // afterPropertiesSet. For example, kmss.jdbc.datasource=hikariDataSource selects that
            // bean.
            DataSource datasource = (DataSource) context.getBean(datasourceName);
            setTargetDataSource(datasource);
        } else {
            setTargetDataSource(defaultDataSource);
        }
        // Spring's check here rejects a null target, so startup fails when no name is configured
        // and no default was injected.
        super.afterPropertiesSet();
    }
}
