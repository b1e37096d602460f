/*
 * Joins the Struts base and extension configuration locations into one comma-separated value and
 * stores it in the servlet context under the org.apache.struts.action.configLocation attribute.
 */
package com.selnotix.kmss.framework.loader;

import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware.FrameworkName;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * <p>
 * Title: Struts配置加载
 * </p>
 * 
 */
public class StrutsLoader extends AbstractFrameworkLoader {

	public void doLoad(ServletContext servletContext,
			IListablePluginFactory factory, String[] extendFileSuffixes,
			Map<FrameworkName, String[]> locationContext) {
		StringBuffer buffer = new StringBuffer();
		String[] configLocations = this.getAllConfigFiles(servletContext,
				extendFileSuffixes);
		for (String configLocation : configLocations) {
			// Each location is preceded by a comma, giving ",a,b"; the buffer and the separator
			// then go through ConfigUtil.getSafeBuffer before being stored.
			buffer.append(",").append(configLocation);
		}

		// Without a servlet context the locations are computed but not stored.
		if (servletContext != null) {
			servletContext
					.setAttribute(
							"org.apache.struts.action.configLocation",
							ConfigUtil.getSafeBuffer(buffer,
									","));
		}
	}

	@Override
	protected String getExtendFileName(String fileSuffix) {
		StringBuffer buffer = new StringBuffer("struts");
		buffer.append(CONFIG_FILE_DELIM).append(fileSuffix).append(".xml");
		return buffer.toString();
	}

	@Override
	protected String getFileName() {
		return "struts.xml";
	}

}
