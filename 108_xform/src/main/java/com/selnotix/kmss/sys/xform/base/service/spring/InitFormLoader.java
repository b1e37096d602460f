/*
 * Framework loader step whose doLoad creates an InitFormDbBean and runs its mapping-file
 * generation, ignoring the plugin factory, suffixes and location arguments it receives.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.framework.loader.AbstractFrameworkLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;
import com.selnotix.kmss.sys.xform.base.service.InitForm;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统启动时生成表单的hibernate映射文件
 */
public class InitFormLoader extends AbstractFrameworkLoader {

	protected String getFileName() {
		return null;
	}

	protected String getExtendFileName(String config) {
		return null;
	}

	private static final Log logger = LogFactory
			.getLog(InitFormLoader.class);

	@Override
	public void doLoad(ServletContext servletContext,
			IListablePluginFactory factory, String[] extendFileSuffixes,
			Map<IConfigLocationAware.FrameworkName, String[]> locationContext) {
		long start = System.currentTimeMillis();
		InitForm initBean = new InitFormDbBean();
		try {
			// Any exception is logged and swallowed, so a failed generation does not stop the
			// loading; the finally block still logs the elapsed milliseconds at debug level on
			// that path.
			initBean.initFormHbm();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return;
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("InitFormLoader costs: "
						+ (System.currentTimeMillis() - start) + "ms");
			}
		}
	}

}
