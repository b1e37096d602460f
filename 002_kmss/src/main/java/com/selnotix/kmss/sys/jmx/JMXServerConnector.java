/*
 * Starts a JMX RMI connector server bound to localhost, but only when the kmss config enables JMX
 * and gives a port.
 */
package com.selnotix.kmss.sys.jmx;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.support.ConnectorServerFactoryBean;

/**
 * JMX服务端连接类
 * 
 */
public class JMXServerConnector extends ConnectorServerFactoryBean {
    
    private static final Logger logger = LoggerFactory.getLogger(JMXServerConnector.class);

    private boolean isJmxEnabled = false;

    private String port;

    /**
     * Both settings are read once at construction; Boolean.valueOf yields true only for "true" in
     * any case, and false for a missing value.
     */
    public JMXServerConnector() {
        this.isJmxEnabled = Boolean.valueOf(ResourceUtil
                .getKmssConfigString("kmss.jmx.enabled"));
        this.port = ResourceUtil.getKmssConfigString("kmss.jmx.port");
    }

    public void afterPropertiesSet() {
        try {
            if (isJmxEnabled && StringUtil.isNotNull(this.port)) {
                String serviceUrl = "service:jmx:rmi:///jndi/rmi://localhost:"
                        + this.port + "/jmxrmi";
                super.setServiceUrl(serviceUrl);
                super.afterPropertiesSet();
            }
        } catch (Exception e) {
            // Start-up errors are logged rather than rethrown, so the rest of the context keeps
            // starting.
            logger.error("JMX服务端连接启动时发生错误：", e);
        }
    }

}
