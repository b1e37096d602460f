/*
 * Loads the json.properties resource from the class path once into a static configuration that all
 * instances share, and hands out its values parsed as JSON objects.
 */
package com.selnotix.kmss.sys.xform.service.parse;

import java.io.IOException;

import net.sf.json.JSONObject;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LangJSONLoader {
	private static final Log logger = LogFactory.getLog(LangJSONLoader.class);

	private static PropertiesConfiguration templates;

	private void loadTemplate() throws IOException {
		try {
			System.out.println(getClass().getClassLoader().getResource(
					"com/selnotix/kmss/sys/xform/service/parse/template/json.properties"));
			templates = new PropertiesConfiguration(
							getClass().getClassLoader().getResource(
								"com/selnotix/kmss/sys/xform/service/parse/template/json.properties"));
		} catch (ConfigurationException e) {
			logger.error(e, e);
		}
	}

	/**
	 * Loads only while the static configuration is null, so the next construction retries a load
	 * that failed.
	 */
	public LangJSONLoader() throws IOException {
		if (templates == null) {
			loadTemplate();
		}
	}

	/**
	 * Returns null when the key is missing, when its value is not a JSON object, or when the
	 * configuration never loaded.
	 */
	public JSONObject getControlJsonTemplate(String key) {
		try {
			return JSONObject.fromObject(templates.getProperty(key));
		} catch (Exception e) {
			logger.warn("多语言 json 源数据模板中，缺失" + key + "的空间模板或 JSON 格式异常");
			return null;
		}
	}

	public static PropertiesConfiguration getConfig() throws IOException {
		new LangJSONLoader();
		return templates;
	}

	public static void main(String[] args) {
	}

}
