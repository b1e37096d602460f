/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and returns 40 lowercase hex characters. A null
 * source throws NullPointerException.
 */
package com.selnotix.kmss.sys.authentication.token.server.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1摘要，结果为小写十六进制字符串
 */
public abstract class Sha1Util {

	public static String encode(String source) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-1")
				.digest(source.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// "%02x" keeps leading zeros, so byte 0x0A gives "0a", not "a".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

}
