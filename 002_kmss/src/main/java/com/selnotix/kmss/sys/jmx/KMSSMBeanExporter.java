/*
 * Registers MBeans with the platform only when JMX is enabled and a port is configured in the kmss
 * config; otherwise both lifecycle callbacks do nothing.
 */
package com.selnotix.kmss.sys.jmx;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.springframework.jmx.export.MBeanExporter;

/**
 * JMX信息导出Bean
 * 
 */
public class KMSSMBeanExporter extends MBeanExporter {

    private boolean isJmxEnabled = false;

    private String port;

    /**
     * The settings are read once here, so later config changes have no effect on this instance.
     */
    public KMSSMBeanExporter() {
        this.isJmxEnabled = Boolean.valueOf(ResourceUtil
                .getKmssConfigString("kmss.jmx.enabled"));
        this.port = ResourceUtil.getKmssConfigString("kmss.jmx.port");
    }

    /**
     * Both callbacks use the same enable check, so export is skipped entirely when JMX is off;
     * failures are logged and not rethrown.
     */
    public void afterPropertiesSet() {
        try {
            if (isJmxEnabled && StringUtil.isNotNull(this.port)) {
                super.afterPropertiesSet();
            }
        } catch (Exception e) {
            logger.error("JMX服务启动时发生错误：", e);
        }
    }

    /**
     * The same enable check guards this later lifecycle step, and errors here are logged and do
     * not stop start-up.
     */
    public void afterSingletonsInstantiated() {
        try {
            if (isJmxEnabled && StringUtil.isNotNull(this.port)) {
                super.afterSingletonsInstantiated();
            }
        } catch (Exception e) {
            logger.error("JMX服务启动时发生错误：", e);
        }
    }
}
