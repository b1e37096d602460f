/*
 * Spring listener that registers all modeling portlets again each time a
 * DesignXmlReaderRefreshEvent is published. It hands the work to the injected portlet
 * configuration service and logs how many portlets were registered. The service is set through the
 * setter and must be in place before the first event arrives.
 */
package com.selnotix.kmss.sys.modeling.base.loader;

import com.selnotix.kmss.sys.config.xml.DesignXmlReaderRefreshEvent;
import com.selnotix.kmss.sys.modeling.base.service.IModelingPortletCfgService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

/**
 * 业务建模的portlet视图集成
 */
public class SysModelingPortletHandler implements ApplicationListener<DesignXmlReaderRefreshEvent> {

    private static Logger logger = LoggerFactory.getLogger(SysModelingPortletHandler.class);

    /**
     * Its registerAllPortlet result serves only as the count in the info log.
     */
    private IModelingPortletCfgService modelingPortletCfgService;

    public void setModelingPortletCfgService(IModelingPortletCfgService modelingPortletCfgService) {
        this.modelingPortletCfgService = modelingPortletCfgService;
    }

    /**
     * Runs on every refresh event; the event object itself is not inspected.
     */
    @Override
    public void onApplicationEvent(DesignXmlReaderRefreshEvent designXmlReaderRefreshEvent) {
        if(logger.isDebugEnabled()){
            logger.debug("开始刷新业务建模portlet视图");
        }

        this.registerPortlet();
        if(logger.isDebugEnabled()){
            logger.debug("刷新业务建模portlet视图结束");
        }
    }

    /**
     * 注册业务建模的portlet
     */
    private void registerPortlet() {
        logger.info("加载portlet");
        // Errors are caught here so they never reach the event publisher; the stack trace is
        // logged only when debug logging is enabled.
        try {
            int size = modelingPortletCfgService.registerAllPortlet();
            if (logger.isInfoEnabled()) {
                logger.info(
                        new StringBuilder().append("注册业务建模的portlet共 ( ").append(size)
                                .append(" ) 条")
                                .toString());
            }

        } catch (Exception ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("初始化业务建模的portlet失败！");
                logger.error(ex.getMessage(), ex);
            }

        }
    }
}
