/*
 * Hooks the modeling role setup into framework loading. doLoad builds a new
 * SysModelingExtendOprAuthHandler and calls its handleRoleOpr, logging any exception so that
 * loading returns normally. Both file name methods return null, and doLoad uses none of its
 * arguments.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.framework.loader.AbstractFrameworkLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;

import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingOprAuthLoader extends AbstractFrameworkLoader {

    private static Logger logger = LoggerFactory.getLogger(SysModelingOprAuthLoader.class);

    @Override
    protected String getExtendFileName(String fileSuffix) {
        return null;
    }

    @Override
    protected String getFileName() {
        return null;
    }

    @Override
    public void doLoad(ServletContext servletContext, IListablePluginFactory factory, String[] extendFileSuffixes, Map<IConfigLocationAware.FrameworkName, String[]> locationContext) {
        try {
            new SysModelingExtendOprAuthHandler().handleRoleOpr();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
