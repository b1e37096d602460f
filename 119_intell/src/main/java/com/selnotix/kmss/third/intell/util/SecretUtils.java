/*
 * Builds and checks SHA-1 request signatures for API URLs. The string form of buildSignature
 * parses the query into a TreeMap, so parameters are signed in key order, then passes the map to
 * the map form. That form joins url=, the sorted pairs other than signature, and secret=, then
 * hashes the result with shaEncode. validateSignature parses a URL the same way, keeps the
 * signature it received and compares it with a freshly built one.
 */
package com.selnotix.kmss.third.intell.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecretUtils {
	private static Log logger = LogFactory.getLog(SecretUtils.class);
	private static final String EMPTYSTRING = "";
	private static final String KEY_URL = "url=";
	private static final String KEY_SECRET = "secret=";
	private static final String KEY_SIGNATURE = "signature";
	/**
	 * 通过SHA摘要算法计算字符串的摘要，返回16进制（小写字符）形式的摘要文本。
	 * 
	 * @param originalStr
	 *            原始文本字符串。
	 * @return 表示摘要计算结果的16进制文本字符串。
	 * @exception IllegalStateException
	 * @exception IllegalArgumentException
	 */
	public static String shaEncode(String originalStr) {
		// Null or empty input is rejected, so an empty string is never hashed.
		if ((originalStr == null) || (originalStr.isEmpty())) {
			throw new IllegalArgumentException("被加密的原始字符串不能为空。");
		}

		MessageDigest sha = null;
		try {
			// The JDK maps the algorithm name SHA to SHA-1, giving a 20-byte digest and therefore
			// a 40-character hex string.
			sha = MessageDigest.getInstance("SHA");
		} catch (Exception e) {
			throw new RuntimeException("加载SHA加密对象失败！", e);
		}

		byte[] byteArray = EMPTYSTRING.getBytes();
		try {
			byteArray = originalStr.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("未支持utf-8.", e);
		}

		byte[] md5Bytes = sha.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking turns a signed byte into 0..255, e.g. byte -1 becomes 255 and prints as ff;
			// a value below 16 gets a leading 0, so 10 prints as 0a, keeping every byte two
			// characters wide.
			int val = md5Bytes[i] & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * 随机生成唯一标识符（不包含横线）。
	 * 
	 * @return 生成的唯一标识符字符串。
	 */
	public static String randomString() {
		// Removing the four dashes leaves 32 hex characters.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * 计算出API的签名信息。
	 * 
	 * @param url
	 *            需要计算签名的完整url(包括查询参数)。
	 * @param secret
	 *            企业加密解密的密钥字符串。
	 * 
	 * @return 该API需要的签名信息。返回null表示请求的api没有参数需要签名。
	 * 
	 * @exception IllegalArgumentException
	 * @exception IllegalStateException
	 * 
	 */
	public static String buildSignature(String url, String secret) {

		if ((url == null) || (url.isEmpty())) {
			throw new IllegalArgumentException("请求的api url不能为空。");
		}

		if ((secret == null) || (secret.isEmpty())) {
			throw new IllegalArgumentException("企业加密字符串不能为空。");
		}

		// 无查询参数时补一个默认参数
		int i = url.indexOf('?');
		if (i == -1) {
			url += "?a=1";
			i = url.indexOf('?');
		}

		String paramStr = url.substring(i + 1);
		String[] params = paramStr.split("&");
		String[] paramValue = null;
		TreeMap<String, String> sortedParam = new TreeMap<String, String>();

		for (String param : params) {
			if ((param == null) || (param.isEmpty())) {
				continue;
			}

			// Values are used as-is without URL decoding; k= or a bare k gives an empty value,
			// k=v=w keeps only v, and a repeated key keeps its last value.
			paramValue = param.split("=");
			if (paramValue.length > 0) {
				// A pair such as =v has an empty name and is rejected.
				if ((paramValue[0] == null) || (paramValue[0].isEmpty())) {
					throw new IllegalArgumentException("请求API的参数中包括空的参数名称。");
				}
				sortedParam.put(paramValue[0],
						paramValue.length == 1 ? "" : paramValue[1]);
			}
		}

		return buildSignature(url.substring(0, i), sortedParam, secret);
	}

	/**
	 * 计算出API的签名信息。
	 * 
	 * @param apiUrl
	 *            请求的api url。
	 * @param params
	 *            签名参数列表(包括签名参数信息).
	 * @param secret
	 *            企业加密解密的密钥字符串。
	 * 
	 * @return 该API需要的签名信息。返回null表示请求的api没有参数需要签名。
	 * 
	 */
	public static String buildSignature(String apiUrl,
			TreeMap<String, String> params, String secret) {

		if ((apiUrl == null) || (apiUrl.isEmpty())) {
			throw new IllegalArgumentException("请求的api url不能为空。");
		}

		if ((secret == null) || (secret.isEmpty())) {
			throw new IllegalArgumentException("企业加密字符串不能为空。");
		}

		if (params == null) {
			throw new IllegalArgumentException("需要签名的请求参数列表不能为空。");
		}

		// An empty map returns null; this happens for a URL that ends in ? with nothing after it.
		if (params.isEmpty()) {
			return null;
		}

		StringBuilder sb = new StringBuilder(KEY_URL).append(apiUrl);
		Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
		int count = 0;
		while (entries.hasNext()) {
			Map.Entry<String, String> paramValue = entries.next();
			if (!paramValue.getKey().equals(KEY_SIGNATURE)) {
				sb.append("&").append(paramValue.getKey()).append("=")
						.append(paramValue.getValue());
			}
		}
		// 只记录不含密钥的部分
		logger.debug("签名前:" + sb.toString());
		// The secret is appended after the debug log, so it never appears in the logged text.
		sb.append("&").append(KEY_SECRET).append(secret);
		return SecretUtils.shaEncode(sb.toString());
	}

	/**
	 * 验证该API的签名是否正确。
	 * 
	 * @param url
	 *            需要验证签名的API链接(包括签名参数信息).
	 * @param secret
	 *            企业加密解密的密钥字符串。
	 * @return 是否验证为正确的签名。
	 */
	public static boolean validateSignature(String url, String secret) {
		if ((url == null) || (url.isEmpty())) {
			throw new IllegalArgumentException("请求的api url不能为空。");
		}

		if ((secret == null) || (secret.isEmpty())) {
			throw new IllegalArgumentException("企业加密字符串不能为空。");
		}

		// 无查询参数时补一个默认参数
		int i = url.indexOf('?');
		if (i == -1) {
			url += "?a=1";
			i = url.indexOf('?');
		}

		String paramStr = url.substring(i + 1);
		String[] params = paramStr.split("&");
		String[] paramValue = null;
		String signatureValue = null;
		TreeMap<String, String> sortedParam = new TreeMap<String, String>();
		for (String param : params) {
			if ((param == null) || (param.isEmpty())) {
				continue;
			}

			paramValue = param.split("=");
			if (paramValue.length > 0) {
				if ((paramValue[0] == null) || (paramValue[0].isEmpty())) {
					throw new IllegalArgumentException("请求API的参数中包括空的参数名称。");
				}
				sortedParam.put(paramValue[0],
						paramValue.length == 1 ? "" : paramValue[1]);
				// The received signature also stays in the map, but the map form of buildSignature
				// skips it when rebuilding.
				if (KEY_SIGNATURE.equals(paramValue[0])) {
					signatureValue = paramValue.length == 1 ? "" : paramValue[1];
				}
			}
		}

		// A URL without a signature parameter, including one that was given the default a=1,
		// cannot be verified and throws.
		if (signatureValue == null) {
			throw new IllegalStateException("未找到签名参数，无法验证签名。");
		}

		String validateSignature = buildSignature(url.substring(0, i),
				sortedParam, secret);
		// The comparison is a plain case-sensitive equals against the lowercase hex digest, so a
		// signature sent in uppercase fails.
		return signatureValue.equals(validateSignature);
	}
}
