package com.selnotix.kmss.sys.mobile.md5;

import java.io.InputStream;
import java.util.Properties;

/**
 * Default mobile resources: resource name -> file path under the web root, read once from
 * DefaultResource.properties beside this class (empty when there is none).
 */
public class DefaultResource {

	private static Properties properties;

	public static synchronized Properties get() {
		if (properties == null) {
			Properties props = new Properties();
			try (InputStream in = DefaultResource.class
					.getResourceAsStream("DefaultResource.properties")) {
				if (in != null) {
					props.load(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			properties = props;
		}
		return properties;
	}
}
