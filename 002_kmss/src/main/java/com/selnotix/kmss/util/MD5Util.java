package com.selnotix.kmss.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 摘要：32 lowercase hex digits.
 */
public class MD5Util {

	/**
	 * The digest of the text's UTF-8 bytes; null gives null.
	 */
	public static String getMD5String(String text) {
		return text == null ? null : DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The digest of the file's content.
	 */
	public static String getMD5String(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return DigestUtils.md5Hex(in);
		} finally {
			in.close();
		}
	}
}
