/*
 * Framework loader hook that runs LoaderHandler once when doLoad is called, so modeling
 * applications are registered during framework loading, with log lines around the call.
 */
package com.selnotix.kmss.sys.modeling.base.loader;

import com.selnotix.kmss.framework.loader.AbstractFrameworkLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;

import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingAppLoader extends AbstractFrameworkLoader {

    private final Logger logger = LoggerFactory
            .getLogger(this.getClass());

    /**
     * None of the parameters are used; any exception from init is logged and swallowed, so a
     * failed registration does not stop the framework's loading.
     */
    @Override
    public void doLoad(ServletContext servletContext,
                          IListablePluginFactory pluginFactory, String[] locations,
                          Map<IConfigLocationAware.FrameworkName, String[]> frameworkLocations) {
        LoaderHandler handler = new LoaderHandler();
        try {
            logger.info("moding's application initialize ...");
            handler.init();
            logger.info("moding's application initialize done...");
        } catch (Exception e) {
            logger.error("业务建模应用初始化失败.", e);
        }

    }

    /**
     * No extension file name is supplied, whatever servlet path is passed.
     */
    @Override
    protected String getExtendFileName(String servletPath) {
        return null;
    }

    @Override
    protected String getFileName() {
        return null;
    }

}
