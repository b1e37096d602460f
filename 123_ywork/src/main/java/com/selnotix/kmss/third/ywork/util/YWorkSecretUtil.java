package com.selnotix.kmss.third.ywork.util;

import com.selnotix.kmss.util.MD5Util;

/**
 * 悦工作密钥生成工具类
 * 
 * 密钥由16位前缀与16位固定后缀组成，前缀和后缀均由加盐的MD5值截取得到。
 */

public class YWorkSecretUtil {
	public static String PREX = null;
	private static String SUFFIX = null;
	static {
		SUFFIX = MD5Util.getMD5String(
				"YWORK_SALT_PLACEHOLDER").substring(
				0, 16);
	}

	/**
	 * 
	 * @Description: 根据系统域名生成密钥前缀，并保存到PREX
	 * @param sysDomain
	 * @Return: String
	 */
	private static String getNoRegister_PrexKey1(String sysDomain) {
		String prex = MD5Util.getMD5String(
				MD5Util.getMD5String(sysDomain)
						+ "YWORK_SALT_PLACEHOLDER").substring(0,
				16);
		PREX = prex;
		return prex;
	}

	/**
	 * 
	 * @Description: 给用户密钥生成密钥 得到前缀
	 * @param secret
	 * @Return: String
	 */
	private static String getHaveRegister_PrexKey1(String secret) {
		return MD5Util.getMD5String(
				MD5Util.getMD5String(secret)
						+ "YWORK_SALT_PLACEHOLDER").substring(0,
				16);
	}

	/**
	 * 
	 * @Description: 该方法用于给用户密钥加密
	 * @param secret
	 * @throws Exception
	 * @Return: String
	 */
	public static String getEnyKeyForHaveRegister(String secret)
			throws Exception {
		return getHaveRegister_PrexKey1(secret) + SUFFIX;
	}

	/**
	 * 
	 * @Description: 该方法用于sys.Domain加密密钥
	 * @param sysDomain
	 * @Return: String
	 */
	public static String getEnyKeyForNoRegister(String sysDomain) {
		return getNoRegister_PrexKey1(sysDomain) + SUFFIX;

	}
}
