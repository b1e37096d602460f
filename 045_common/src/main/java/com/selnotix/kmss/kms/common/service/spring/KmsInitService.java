/*
 * Runs one-time KMS plugin setup when Spring finishes wiring this bean: afterPropertiesSet
 * registers modules and then personal settings through PluginUtil.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.kms.common.util.PluginUtil;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.context.ServletContextAware;

/**
 * KMS初始化
 */
public class KmsInitService implements InitializingBean, ServletContextAware {

    private boolean isInitialized = false;

    private static final Logger logger = LoggerFactory.getLogger(KmsInitService.class);

    private ServletContext servletContext;

    /**
     * 初始化插件
     */
    private void initKmsPlugin() {
    	if(isInitialized) {
    		return;
    	}
    	
		try {
			PluginUtil.initModule();
			PluginUtil.initPersonal();
		} catch (Exception e) {
			// A failure is only logged, so context startup goes on. The finally block marks setup
			// as done, so a later call does not retry it, even after an error.
			logger.error("KMS初始化失败：", e);
		} finally {
			isInitialized = true;
		}
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        initKmsPlugin();
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

}
