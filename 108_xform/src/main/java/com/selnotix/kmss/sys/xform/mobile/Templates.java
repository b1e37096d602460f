/*
 * Holds one shared FreeMarker configuration, set up once in a static block, and serves templates
 * from the classpath through it. When debug logging is on, each lookup clears the template cache
 * first, so edited templates are read again.
 */
package com.selnotix.kmss.sys.xform.mobile;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Templates {
	private static final Log logger = LogFactory.getLog(Templates.class);

	private final static Configuration defaultConfiguration = new Configuration(); 
	
	static {
		// Template paths resolve under /com/selnotix/kmss through the class loader of
		// ControlsLoader.
		TemplateLoader loader = new ClassTemplateLoader(ControlsLoader.class, "/com/selnotix/kmss");   
		defaultConfiguration.setTemplateLoader(loader);
		defaultConfiguration.setNumberFormat("0.#"); 
		defaultConfiguration.setLocale(Locale.CHINA); 
		defaultConfiguration.setDefaultEncoding("UTF-8"); 
	}
	
	public static final Template getTemaplate(String path) throws IOException {
		if (logger.isDebugEnabled()){
			defaultConfiguration.clearTemplateCache();
		}
		return defaultConfiguration.getTemplate(path);
	}

}
