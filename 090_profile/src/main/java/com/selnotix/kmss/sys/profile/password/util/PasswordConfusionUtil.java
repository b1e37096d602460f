/*
 * Encrypts or decrypts a string with the implementation registered under a key. The key is looked
 * up in the maps from PasswordConfusionPluginUtil to get a Spring bean name, and that bean does
 * the work. Both directions return the input unchanged when the key or value is empty, when the
 * bean lookup returns null, or when any exception is thrown.
 */
package com.selnotix.kmss.sys.profile.password.util;

import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionDecrypt;
import com.selnotix.kmss.sys.profile.password.interfaces.IPasswordConfusionEncrypt;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PasswordConfusionUtil {
	private static final Log logger = LogFactory.getLog(PasswordConfusionUtil.class);
	
	/**
	 * 使用指定key对应的实现加密，失败时返回原值
	 * @param value
	 * @param key
	 * @return
	 */
	public static String encrypt(String value, String key) {
		try {
			if (StringUtil.isNotNull(key) && StringUtil.isNotNull(value)) {
				IPasswordConfusionEncrypt encrypt = getEncrypt(key);
				if (encrypt == null) {
					return value;
				}
				return encrypt.encrypt(value);
			} else {
				return value;
			}
		} catch (Exception e) {
			// Failures are logged only at debug level, and the caller gets the original value, so
			// it cannot tell a transformed result from an untouched one.
			logger.debug(e);
			return value;
		}
	}
	
	/**
	 * 使用指定key对应的实现解密，失败时返回原值
	 * @param value
	 * @param key
	 * @return
	 */
	public static String decrypt(String value, String key) {
		try {
			if (StringUtil.isNotNull(key) && StringUtil.isNotNull(value)) {
				IPasswordConfusionDecrypt decrypt = getDecrypt(key);
				if (decrypt == null) {
					return value;
				}
				return decrypt.decrypt(value);
			} else {
				return value;
			}
		} catch (Exception e) {
			logger.debug(e);
			return value;
		}
	}

	public static IPasswordConfusionDecrypt getDecrypt(String key) {
		// The first call loads the decrypt map; the cast requires the bean to implement
		// IPasswordConfusionDecrypt, and a ClassCastException here is caught by decrypt().
		String springBean = PasswordConfusionPluginUtil.getDecryptConfigs().get(key);
		return (IPasswordConfusionDecrypt) SpringBeanUtil
				.getBean(springBean);
	}

	public static IPasswordConfusionEncrypt getEncrypt(String key) {
		// Same lookup against the encrypt map; a bean of the wrong type fails the cast, which
		// encrypt() catches.
		String springBean = PasswordConfusionPluginUtil.getEncryptConfigs().get(key);
		return (IPasswordConfusionEncrypt) SpringBeanUtil
				.getBean(springBean);
	}
}
