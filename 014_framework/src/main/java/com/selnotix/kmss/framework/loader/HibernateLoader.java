/*
 * Collects the Hibernate base and extension configuration locations and records them in the shared
 * location map under FrameworkName.Hibernat; the factory is not used.
 */
package com.selnotix.kmss.framework.loader;

import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware.FrameworkName;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * <p>
 * Title: Hibernate配置文件加载
 * </p>
 * 
 */
public class HibernateLoader extends AbstractFrameworkLoader {

	public void doLoad(ServletContext servletContext,
			IListablePluginFactory factory, String[] extendFileSuffixes,
			Map<FrameworkName, String[]> locationContext) {
		// Replaces any earlier entry for this key.
		locationContext.put(FrameworkName.Hibernat, this.getAllConfigFiles(
				servletContext, extendFileSuffixes));
	}

	/**
	 * Unlike the inherited lookup, this always uses the util's web content path with a file URL
	 * prefix, even when no servlet context is given.
	 */
	@Override
	protected String[] getConfigFiles(ServletContext servletContext, String fileName) {
		String[] fileNames = {};
		String WebContentPath = PluginConfigLocationsUtil.getWebContentPath();
		fileNames = PluginConfigLocationsUtil.getConfigLocationArray(WebContentPath, 
				fileName, "file:///" + WebContentPath);
		return fileNames;
	}
	
	@Override
	protected String getExtendFileName(String fileSuffix) {
		StringBuffer buffer = new StringBuffer("hibernate");
		buffer.append(CONFIG_FILE_DELIM).append(fileSuffix).append(".xml");
		return buffer.toString();
	}

	@Override
	protected String getFileName() {
		return "hibernate.xml";
	}

}
