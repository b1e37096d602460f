/*
 * Placeholder configurer that sets org.jboss.logging.provider to slf4j when the class loads,
 * merges KMSS config properties into the loaded Properties, and resolves missing keys to an empty
 * string.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class KmssPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {



	static{
		System.setProperty("org.jboss.logging.provider","slf4j");
	}
	
	@Override
	protected void loadProperties(Properties props) throws IOException {
		super.loadProperties(props);
		SysConfigAdminUtil.loadKmssConfigProperties(props);
	}

	/**
	 * A missing key returns an empty string rather than null, so Spring's system-property
	 * fallback, which runs only on null, is never reached.
	 */
	@Override
	protected String resolvePlaceholder(String placeholder, Properties props) {
		// 这个判断用于处理配置文件中没有配置如kmssConfig.isEnabledMobile的情况
		if (props.getProperty(placeholder) == null) {
			logger.debug(new StringBuilder().append("配置文件中没有找到参数[").append(placeholder).append("],")
							.append(" 替换为空字符串").toString());
			return "";
		} 
		return super.resolvePlaceholder(placeholder, props);
	}

	
	
	
}
