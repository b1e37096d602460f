/*
 * Keeps the SSO client configuration and the token key properties in static fields shared by the
 * whole application. init stores the configuration and then tries to load the token key file from
 * two of its entries; the getters read from the loaded token properties and return null or false
 * when those were never loaded.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;

import java.io.File;
import java.util.Properties;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoConfigUtil {

	private static final Logger logger = LoggerFactory
			.getLogger(SsoConfigUtil.class);

	/**
	 * 单点登录配置文件属性列表
	 */
	private static Properties ssoConfigProps;
	
	/**
	 * tokenKey属性列表
	 */
	private static Properties tokenProps;

	/**
	 * 初始化ssoConfigUtil
	 * 保存单点登录配置，并加载令牌密钥文件；文件不存在时跳过，加载出错时只记录日志
	 */
	public static void init(Properties ssoConfigProps) throws Exception {
		
		// Stored before the null check, so passing null clears any earlier configuration.
		setSsoConfigProps(ssoConfigProps);
		
		if (ssoConfigProps == null) {
			return;
		}
		
		// 加载令牌密钥文件
		try {
			// A missing key throws here and is caught below, so it is only logged and tokenProps
			// keeps its earlier value.
			String keyFileName = getConfigProperty(ssoConfigProps,
					"TokenFilter.keyFilePath");
			String keyFilePath = getConfigProperty(ssoConfigProps,
					"sso-config.path");
			// Path is sso-config.path, a separator, then TokenFilter.keyFilePath.
			String filePath = keyFilePath + File.separator + keyFileName;
			
			// A missing key file leaves tokenProps unchanged without logging.
			if(!(new File(filePath).exists())) {
				return;
			}
			
			Properties prop = new Properties();
			SysConfigAdminUtil.loadProperties(prop,
					SysConfigAdminUtil.loadTokenKeyFileProperties(
							filePath,SysConfigAdminUtil.isEncryptEnabled()),
					null);
			setTokenProps(prop);
		} catch (Exception e) {
			logger.error(e.toString());
		}

	}

	public static Integer getCookieMaxage() {
		String maxage = getTokenProp("cookie.maxAge");
		if(StringUtil.isNotNull(maxage)) {
			// A non-numeric value makes parseInt throw NumberFormatException to the caller.
			return Integer.parseInt(maxage);
		}
		return null;
	}
	
	public static Integer getCookieMaxageRedis() {
		String maxage = getTokenProp("cookie.maxAge.redis");
		if(StringUtil.isNotNull(maxage)) {
			return Integer.parseInt(maxage);
		}
		return null;
	}

	public static String getTokenProp(String key) {

		if (tokenProps == null) {
			return null;
		}

		return tokenProps.getProperty(key);
	}

	public static String getConfigProperty(Properties prop, String key)
			throws ServletException {
		String value = prop.getProperty(key);
		// A missing or empty value is treated as not configured and raises ServletException naming
		// the key.
		if (StringUtil.isNull(value)) {
			throw new ServletException("SSO客户端配置文件中，未配置" + key + "属性");
		}
		return value;
	}

	public static Properties getSsoConfigProps() {
		return ssoConfigProps;
	}

	public static void setSsoConfigProps(Properties ssoConfigProps) {
		SsoConfigUtil.ssoConfigProps = ssoConfigProps;
	}

	public static Properties getTokenProps() {
		return tokenProps;
	}

	public static void setTokenProps(Properties tokenProps) {
		SsoConfigUtil.tokenProps = tokenProps;
	}
	
	public static Boolean isOnlyDeleteMyToken() {
		
		String deleteOnlyMy = getTokenProp("cookie.delete.only.my");
		// Only the exact lower-case "true" enables this; "TRUE" or a missing value gives false.
		if("true".equals(deleteOnlyMy)) {
			return true;
		}
		
		return false;
	}

}
