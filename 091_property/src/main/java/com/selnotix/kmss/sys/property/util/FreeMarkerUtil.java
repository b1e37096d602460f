/*
 * Lazily builds one shared FreeMarker Configuration that loads templates from a fixed classpath
 * folder, formats numbers as "0.#", uses the China locale and reads UTF-8. The hbm, jsp and dict
 * templates are cached after their first load.
 */
package com.selnotix.kmss.sys.property.util;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.util.Locale;

/**
 * FreeMarker的工具类
 * 
 */
public abstract class FreeMarkerUtil {

	private static Configuration defaultConfiguration = null;

	/**
	 * The method lock ensures concurrent first calls build exactly one configuration.
	 */
	private static synchronized Configuration getDefaultConfiguration() throws IOException {
		if (defaultConfiguration == null) {

			defaultConfiguration = new Configuration();

			TemplateLoader loader = new ClassTemplateLoader(
					FreeMarkerUtil.class,
					"/com/selnotix/kmss/sys/property/templates");
			defaultConfiguration.setTemplateLoader(loader);
			// Example: 3.0 renders as "3", 2.56 as "2.6" and 1234 as "1234", with no grouping
			// separator.
			defaultConfiguration.setNumberFormat("0.#");
			defaultConfiguration.setLocale(Locale.CHINA);
			defaultConfiguration.setDefaultEncoding("UTF-8");
		}
		return defaultConfiguration;
	}

	public static final Template getTemplate(String name) throws IOException {
		// The name is resolved relative to the template folder set on the loader.
		return getDefaultConfiguration().getTemplate(name);
	}
	
	private static Template hbmTemplate;

	public static Template getHbmTemaplate() throws IOException {
		// The null check is not locked, so concurrent first calls may each load the template, and
		// the last assignment is kept.
		if(hbmTemplate==null){
			hbmTemplate = getTemplate("hbm.xml.ftl");
		}
		return hbmTemplate;
	}

	private static Template jspTemplate;
	public static Template getJspTemaplate() throws IOException {
		if(jspTemplate==null){
			jspTemplate = getTemplate("jsp.ftl");
		}
		return jspTemplate;
	}
	
	private static Template dictTemplate;
	public static Template getDictTemaplate() throws IOException {
		if(dictTemplate==null){
			dictTemplate = getTemplate("dict.xml.ftl");
		}
		return dictTemplate;
	}

}
