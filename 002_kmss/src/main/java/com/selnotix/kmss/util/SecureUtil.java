package com.selnotix.kmss.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 编码工具类
 */
public class SecureUtil {

	/**
	 * The Base64 form of the text's UTF-8 bytes, without line breaks.
	 */
	public static String BASE64Encoder(String text) {
		return text == null ? null
				: Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
