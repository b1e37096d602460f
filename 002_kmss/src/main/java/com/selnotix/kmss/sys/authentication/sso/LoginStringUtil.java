/*
 * Helpers around the single sign-on token. decryptLoginSessionId reverses the encoding built by
 * LoginWebserviceService.getLoginSessionId: Base64, then DES, then reading the time and id
 * parameters, and it accepts only ids at most 60 seconds old. getCookieName and getCookieDomain
 * load the shared TokenGenerator from LRToken in the KMSS config directory when it is not
 * initialized, then read its settings. setCookieAndRedirect writes the token cookie for the
 * request's host and redirects.
 */
package com.selnotix.kmss.sys.authentication.sso;

import com.selnotix.kmss.sys.authentication.token.TokenGenerator;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginStringUtil {

	private static final Logger logger = LoggerFactory
			.getLogger(LoginStringUtil.class);

	/**
	 * 解密前段传过来的信息，如：
	 * 
	 * time=12312412&id=xxxx
	 */
	public static String decryptLoginSessionId(String desStr) throws Exception {
		// Every failure, including bad Base64, DES text that will not decrypt or a non-numeric
		// time, is logged and turned into "", so callers only see an empty id.
		try {
			// 提取出 使用DES加密的token信息和 token中的时间信息
			desStr = new String(Base64.decodeBase64(desStr.getBytes("UTF-8")), "UTF-8");
			DESEncrypt des = new DESEncrypt();
			String strTmp = des.decryptString(desStr);
			// 获取token时间
			String strTime = StringUtil.getParameter(strTmp, "time");
			// Without a time parameter no id is returned.
			if (!StringUtil.isNotNull(strTime)) {
				// 时间信息为空，则不解析token
				return "";
			}
			// 如果请求时间超过过期时间，则不解析token
			if ((System.currentTimeMillis() - Long.parseLong(strTime)) > 60000L) {
				logger.error("时间超过60秒，故不解析TOKEN");
				return "";
			}
			return StringUtil.getParameter(strTmp, "id");
		} catch (Exception e) {
			logger.error("解码出错:" + e.getMessage());
			return "";
		}
	}

	/**
	 * 获取cookie设定名称
	 * 
	 * @return
	 *             String 返回类型
	 */
	public static String getCookieName() {
		// Returns null when no config path is set or the key file fails to load. The generator is
		// loaded only when not yet initialized, so one already loaded from another path stays in
		// use.
		String cookieName;
		String zdWebContentPath = "";
		zdWebContentPath = ConfigLocationsUtil.getKmssConfigPath();
		if (StringUtil.isNotNull(zdWebContentPath)) {
			zdWebContentPath = zdWebContentPath + "/LRToken";
			if (!TokenGenerator.isInitialized()) {
				try {
					TokenGenerator.loadFromKeyFile(zdWebContentPath);
				} catch (Exception e) {
					logger.error(e.toString());
					return null;
				}
			}
			cookieName = TokenGenerator.getInstance().getCookieName();
		} else {
			logger.error("ekp未配置令牌环");
			cookieName = null;
		}

		return cookieName;
	}

	/**
	 * 获取cookie设定的域
	 * 
	 * @return
	 *             String 返回类型
	 */
	public static String getCookieDomain() {
		// Same steps as getCookieName, but returns the generator's domain; the local cookieName
		// holds that domain.
		String cookieName;
		String zdWebContentPath = "";
		zdWebContentPath = ConfigLocationsUtil.getKmssConfigPath();

		if (StringUtil.isNotNull(zdWebContentPath)) {
			zdWebContentPath = zdWebContentPath + "/LRToken";
			if (!TokenGenerator.isInitialized()) {
				// 初始化Token生成器
				// 装载Token密钥文件
				try {
					TokenGenerator.loadFromKeyFile(zdWebContentPath);
				} catch (Exception e) {
					logger.error(e.toString());
					return null;
				}
			}
			cookieName = TokenGenerator.getInstance().getDomain();
		} else {
			logger.error("ekp未配置令牌环");
			cookieName = null;
		}

		return cookieName;
	}

	/**
	 * 写入令牌cookie并重定向到目标地址
	 * 
	 * @throws IOException
	 */
	public static void setCookieAndRedirect(HttpServletRequest request,
			HttpServletResponse response, String tokenString, String target)
			throws IOException {
		String appurl = request.getRequestURL().toString();
		if (appurl.startsWith("http")) {
			appurl = appurl.substring(appurl.indexOf("//") + 2);
		}
		if (appurl.indexOf("/") > 0) {
			appurl = appurl.substring(0, appurl.indexOf("/"));
		}
		if (appurl.indexOf(":") > 0) {
			appurl = appurl.substring(0, appurl.indexOf(":"));
		}

		// Uses the shared generator as it is; this method does not load it.
		TokenGenerator generator = TokenGenerator.getInstance();
		String domain = generator.getSuitedDomain(appurl);

		Cookie cookie = new Cookie(generator.getCookieName(), tokenString);
		if (StringUtil.isNotNull(domain)) {
			cookie.setDomain(domain);
		}
		cookie.setPath("/");

		PasswordSecurityConfig passwordConfig = PasswordSecurityConfig
				.newInstance();
		// Builds the Set-Cookie header by hand in four forms. Domain is added only when
		// getSuitedDomain gives a value. secure and HttpOnly are added only when kmssHttpsSign is
		// "true" and the request URL starts with https. A null token is written as an empty value.
		if (StringUtil.isNotNull(domain)) {
			if ("true".equals(passwordConfig.getKmssHttpsSign())
					&& request.getRequestURL().toString().startsWith("https")) {
				// 增加Set-Cookie头信息
				response.addHeader("Set-Cookie",
						generator.getCookieName() + "="
								+ (StringUtil.isNull(tokenString) ? "" : tokenString) + "; Version=0; Domain="
								+ domain + "; " + "Path=/; " + "secure; "
								+ "HttpOnly");
			} else {
				// 增加Set-Cookie头信息
				response.addHeader("Set-Cookie",
						generator.getCookieName() + "="
								+ (StringUtil.isNull(tokenString) ? "" : tokenString) + "; Version=0; Domain="
								+ domain + "; " + "Path=/");
			}

		} else {
			if ("true".equals(passwordConfig.getKmssHttpsSign())
					&& request.getRequestURL().toString().startsWith("https")) {
				// 增加Set-Cookie头信息
				response.addHeader("Set-Cookie",
						generator.getCookieName() + "="
								+ (StringUtil.isNull(tokenString) ? "" : tokenString) + "; Version=0; " + "Path=/; "
								+ "secure; " + "HttpOnly");
			} else {
				response.addHeader("Set-Cookie",
						generator.getCookieName() + "="
								+ (StringUtil.isNull(tokenString) ? "" : tokenString) + "; Version=0; " + "Path=/");

			}
		}
		// The redirect follows the header so the cookie is sent on the redirect response.
		response.sendRedirect(target);

	}
}
