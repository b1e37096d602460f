/*
 * Loads config/config.properties from the JVM working directory once, when the class initializes,
 * and answers getValueByKey from that shared Properties object. If the file is missing, the error
 * only prints a stack trace, the map stays empty and every lookup returns null.
 */
package com.selnotix.kmss.sys.filestore.api.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigUtil {
	private static final Properties config = new Properties();
	static {
		InputStream is = null;
		try {
			is = new FileInputStream(getConfigPath());
			loadProperties(config, is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ee) {
				}
			}
		}
	}

	private static final String getConfigPath() {
		// user.dir is the directory the process was launched from, so the file that is read
		// depends on the start location.
		return new StringBuilder().append(System.getProperty("user.dir")).append("/config/config.properties").toString();
	}
	
	
	/**
	 * 载入项目配置文件，config.properties
	 * @param props
	 * @param is
	 * @throws IOException
	 */
	public static void loadProperties(Properties props, InputStream is) throws IOException {
		props.load(is);
	}
	/**
	 * 通过Key读取配置文件
	 * @param key
	 * @return
	 */
	public static String getValueByKey(String key) {
		return config.getProperty(key);
	}

}
