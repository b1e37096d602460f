/*
 * Generates a Hibernate mapping file for one month's log table from the FreeMarker template
 * log.hbm.xml.ftl. build first clears the hbm folder, then renders the template with a single
 * variable, tableName, and writes the text to a file under FileWriterUtil's hbm path. The
 * FreeMarker configuration and the parsed template are each created on first use and then cached
 * in static fields for later builds.
 */
package com.selnotix.kmss.kms.log.part.builder;

import com.selnotix.kmss.kms.log.part.util.FileWriterUtil;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;

/**
 * 日志Hibernate映射文件构造类
 */
public class KmsLogTableBuilder implements IKmsLogHbmBuilder {

	private static Template hbmTemplate;

	private final static Template getTemaplate() throws IOException {
		if (hbmTemplate == null) {
			hbmTemplate = KmsLogTableBuilder.getDefaultConfiguration()
					.getTemplate("log.hbm.xml.ftl");
		}
		return hbmTemplate;
	}

	private static Configuration defaultConfiguration = null;

	private final static synchronized Configuration getDefaultConfiguration()
			throws IOException {
		// Templates load from this class's package directory on the classpath. The number format
		// "0.#" prints 12.0 as 12 and 2.56 as 2.6. The locale is China and the default encoding is
		// UTF-8.
		if (defaultConfiguration == null) {
			defaultConfiguration = new Configuration();
			TemplateLoader loader = new ClassTemplateLoader(
					KmsLogTableBuilder.class,
					"/com/selnotix/kmss/kms/log/part/builder/");
			defaultConfiguration.setTemplateLoader(loader);
			defaultConfiguration.setNumberFormat("0.#");
			defaultConfiguration.setLocale(Locale.CHINA);
			defaultConfiguration.setDefaultEncoding("UTF-8");
		}
		return defaultConfiguration;
	}
	
	@Override
	public void build(String yearMonth) throws Exception {
		// 清空hbm文件夹
		FileWriterUtil.deleteHbmFolder();

		// For a yearMonth value ym, the file is <hbm path>/KmsLogAppTempym.hbm.xml, and the
		// template sees tableName kms_log_app_mon_ym.
		String fileName = FileWriterUtil.getHbmPath()
				+ "/KmsLogAppTemp" + yearMonth
				+ ".hbm.xml";

		FileWriterUtil.writeFile(new File(fileName), getHbmString(yearMonth));
	}

	private String getHbmString(String yearMonth) throws IOException, TemplateException {
		Template temp = getTemaplate();

		HashMap<String, Object> map = new HashMap<String, Object>();
		// tableName is the template's only input, so the table name is the only part of the output
		// that varies with yearMonth.
		map.put("tableName", "kms_log_app_mon_" + yearMonth);
		
		StringWriter out = new StringWriter();
		temp.process(map, out);
		
		return out.toString();
	}

}
