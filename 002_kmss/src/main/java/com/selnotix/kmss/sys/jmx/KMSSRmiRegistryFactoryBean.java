/*
 * Creates the RMI registry used by the JMX connector on the configured port, but only when JMX is
 * enabled and a port is set.
 */
package com.selnotix.kmss.sys.jmx;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.springframework.remoting.rmi.RmiRegistryFactoryBean;

/**
 * JMX RMI注册bean
 * 
 */
public class KMSSRmiRegistryFactoryBean extends RmiRegistryFactoryBean {

    private boolean isJmxEnabled = false;

    private String port;

    public KMSSRmiRegistryFactoryBean() {
        this.isJmxEnabled = Boolean.valueOf(ResourceUtil
                .getKmssConfigString("kmss.jmx.enabled"));
        this.port = ResourceUtil.getKmssConfigString("kmss.jmx.port");
    }

    public void afterPropertiesSet() {
        try {
            if (isJmxEnabled && StringUtil.isNotNull(this.port)) {
                // A non-numeric port throws NumberFormatException, which is caught and logged, so
                // no registry is created and start-up continues.
                int portNum = Integer.parseInt(this.port);
                super.setPort(portNum);
                super.afterPropertiesSet();
            }
        } catch (Exception e) {
            logger.error("RMI服务启动时发生错误：", e);
        }
    }
}
