/*
 * Encrypts and decrypts database passwords with DESEncrypt, wrapping each ciphertext in braces so
 * encrypted values can be recognized later. The key is the argument if one is given, otherwise the
 * dbop.secret.key system property, otherwise the built-in KEY. Decryption retries with KEY and, if
 * that also fails, returns the input unchanged.
 */
package com.selnotix.kmss.component.dbop.util;

import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompDbcpUtil {
	private static final Logger logger = LoggerFactory
			.getLogger(CompDbcpUtil.class);

	// 指定加密Key，未配置[dbop.secret.key]参数时使用此KEY解密
	private static final String KEY = "DEFAULT_SECRET_KEY";
	// 旧版加密前缀
	@Deprecated
	private static final String PREFIX = "\u4445\u4d45\u5325";

	private static DESEncrypt getDESEncrypt(String key) throws Exception {
		if (StringUtil.isNull(key)) {
			key = System.getProperty("dbop.secret.key");
		}
		if (StringUtil.isNull(key)) {
			key = KEY;
		}
		// Keys shorter than 10 characters get a fixed suffix appended, so a 6-character key
		// becomes 20 characters.
		if (key.length() < 10) {
			key += "abcdefghijklmn";
		}
		return new DESEncrypt(key);
	}

	// 加密数据库密码
	public static String encryptPwd(String pwd) {
		if (pwd == null) {
			return null;
		}
		// Values with the legacy prefix or surrounding braces count as already encrypted and are
		// returned as is, so calling this twice does not encrypt twice.
		if (pwd.startsWith(PREFIX) || (pwd.startsWith("{") && pwd.endsWith("}"))) {
			return pwd;
		}
		String val = null;
		try {
			// Line breaks are stripped so the braced value stays on one line.
			String encry = getDESEncrypt(null).encryptString(pwd).replaceAll("\n", "")
					.replaceAll("\r", "");
			val = new StringBuilder("{").append(encry).append("}").toString();
		} catch (Exception e) {
			// On failure the stack trace is printed and null is returned.
			ExceptionUtils.printRootCauseStackTrace(e);
		}
		return val;
	}

	// 解密数据库密码
	public static String decryptPwd(String pwd) {
		if (pwd == null) {
			return null;
		}
		if (pwd.startsWith(PREFIX) || (pwd.startsWith("{") && pwd.endsWith("}"))) {
			String origin = pwd;
			String val = null;
			if(pwd.startsWith(PREFIX)) {
				pwd = pwd.substring(PREFIX.length());
			} else if (pwd.startsWith("{") && pwd.endsWith("}")) {
				pwd = pwd.substring(1, pwd.length()-1);
			}
			try {
				val = getDESEncrypt(null).decryptString(pwd);
			} catch (Exception e) {
				ExceptionUtils.printRootCauseStackTrace(e);
				try {
					if(logger.isDebugEnabled()) {
						logger.debug("第一次解密失败，尝试使用默认密钥再次解密。");
					}
					// The retry with KEY covers values encrypted with the built-in key while
					// dbop.secret.key is set.
					val = getDESEncrypt(KEY).decryptString(pwd);
				} catch (Exception e1) {
					logger.debug("第二次解密失败，返回原文");
					// The original string, marker included, is returned.
					val = origin;
				}
			}
			return val;
		}
		// Strings without a marker are treated as plaintext.
		return pwd;
	}

	public static void main(String[] args) {
		String str = "password";

		String encrypted = encryptPwd(str);
		logger.info("原密码：" + str);
		logger.info("原密码：" + str);
		logger.info("加密后：" + encrypted);
		logger.info("解密后：" + decryptPwd(encrypted));
		logger.info("解密后：" + decryptPwd("{12345678}"));
	}
}
