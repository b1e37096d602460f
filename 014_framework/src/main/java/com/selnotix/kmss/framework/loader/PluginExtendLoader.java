/*
 * Adds only the plugin extension configuration files, one lookup per suffix, to the factory's
 * configuration locations; the base plugin.xml is not added here. Nothing happens when the factory
 * is not an IExtendConfigurableApplicationContext, and the shared location map is left unchanged.
 */
package com.selnotix.kmss.framework.loader;

import com.selnotix.kmss.framework.plugin.core.context.IExtendConfigurableApplicationContext;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware.FrameworkName;

import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * <p>
 * Title: 插件组件的扩展配置加载器
 * </p>
 * 
 */
public class PluginExtendLoader extends AbstractFrameworkLoader {

	public void doLoad(ServletContext servletContext,
			IListablePluginFactory factory, String[] extendFileSuffixes,
			Map<FrameworkName, String[]> locationContext) {
		if (factory instanceof IExtendConfigurableApplicationContext) {
			IExtendConfigurableApplicationContext context = (IExtendConfigurableApplicationContext) factory;
			// Resolved through the inherited getConfigFiles, so a null servlet context falls back
			// to the working directory's WebContent.
			Collection<String> files = this.getExtendFileNames(servletContext,
					extendFileSuffixes);

			context.addConfigLocations(files.toArray(new String[files.size()]));
		}
	}

	@Override
	protected String getExtendFileName(String fileSuffix) {
		StringBuffer buffer = new StringBuffer("plugin");
		buffer.append(CONFIG_FILE_DELIM).append(fileSuffix).append(".xml");
		return buffer.toString();
	}

	@Override
	protected String getFileName() {
		return "plugin.xml";
	}

}
