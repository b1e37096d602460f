/*
 * Framework loader whose load step only triggers SysLogOperXml.loadXml; the servlet context,
 * plugin factory and location arguments are ignored. Both file-name methods return null, so this
 * loader names no configuration file of its own. SysLogOperXml finds its XML files itself.
 */
package com.selnotix.kmss.sys.log.xml;

import com.selnotix.kmss.framework.loader.AbstractFrameworkLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;

import java.util.Map;

import javax.servlet.ServletContext;

public class LogConfigLoader extends AbstractFrameworkLoader {

	@Override
	public void doLoad(ServletContext servletContext,
			IListablePluginFactory factory, String[] extendFileSuffixes,
			Map<IConfigLocationAware.FrameworkName, String[]> locationContext) {
		SysLogOperXml.loadXml();
	}

	@Override
	protected String getExtendFileName(String fileSuffix) {
		return null;
	}

	@Override
	protected String getFileName() {
		return null;
	}
}
