/*
 * Skips the JNDI lookup entirely unless the configured connection type is jndi, so jdbc setups
 * need no JNDI entry.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import javax.naming.NamingException;

import org.springframework.jndi.JndiObjectFactoryBean;

/**
 * 仅在连接方式为 jndi 时才进行 JNDI 查找
 */
public class KmssJndiObjectFactoryBean extends JndiObjectFactoryBean {

    @Override
    public void afterPropertiesSet() throws IllegalArgumentException, NamingException {
        if (!"jndi".equals(IKmssDataSourceConstant.KMSS_CONNECTION_TYPE)) {
            return;
        }
        super.afterPropertiesSet();
    }
}
