/*
 * Builds and checks signed login tokens in the shared Domino layout. init loads the Base64 secret
 * from the key file properties. generateTokenByUserName lays out the header, two hex timestamps
 * and the UTF-8 name, appends a SHA-1 over those bytes plus the secret, and Base64-encodes the
 * whole. generateTokenByTokenString reverses this and rejects tokens whose header or digest does
 * not match. Without a key, both directions return null.
 */
package com.selnotix.kmss.sys.authentication.token;

import com.selnotix.kmss.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 与Domino系统共用的LtpaToken令牌：Base64(版本头4字节 + 8位十六进制创建时间 + 8位十六进制过期时间（秒）
 * + 用户名 + 以上内容连同共享密钥的SHA-1摘要)。共享密钥以Base64形式保存在密钥文件的domino.security.key中。
 */
public class LtpaTokenGenerator extends TokenGenerator {

	public static final String SECURITY_KEY = "domino.security.key";

	private static final byte[] HEADER = new byte[] { 0, 1, 2, 3 };

	private static final int TIME_LENGTH = 8;

	private static final int DIGEST_LENGTH = 20;

	private static final int KEY_LENGTH = 20;

	private static Logger logger = LoggerFactory
			.getLogger(LtpaTokenGenerator.class);

	private String key;

	private byte[] secret;

	/**
	 * @return 新的随机共享密钥（Base64）
	 */
	public static String generateKey() {
		// 20 random bytes Base64-encode to a 28-character string.
		byte[] bytes = new byte[KEY_LENGTH];
		new SecureRandom().nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}

	@Override
	protected void init(Properties prop) throws Exception {
		key = prop.getProperty(SECURITY_KEY);
		// An empty key leaves secret null, so every later generate call returns null instead of
		// signing without a secret. A key that is not valid Base64 makes init throw.
		secret = StringUtil.isNull(key) ? null
				: Base64.getDecoder().decode(key.trim());
	}

	@Override
	public Token generateTokenByTokenString(String tokenString) {
		if (StringUtil.isNull(tokenString) || secret == null) {
			return null;
		}
		try {
			byte[] raw = Base64.getDecoder().decode(tokenString.trim());
			// There must be more than header plus two 8-character times (20 bytes) before the
			// 20-byte digest, so a valid token is at least 41 bytes and carries at least one name
			// byte.
			int bodyLength = raw.length - DIGEST_LENGTH;
			if (bodyLength <= HEADER.length + 2 * TIME_LENGTH
					|| !Arrays.equals(HEADER, Arrays.copyOf(raw, HEADER.length))) {
				return null;
			}
			byte[] body = Arrays.copyOf(raw, bodyLength);
			byte[] digest = Arrays.copyOfRange(raw, bodyLength, raw.length);
			// The digest is recomputed over header, times and name plus the secret; any changed
			// byte makes the check fail.
			if (!MessageDigest.isEqual(digest, digest(body))) {
				logger.warn("LtpaToken校验失败");
				return null;
			}
			String text = new String(body, HEADER.length,
					bodyLength - HEADER.length, StandardCharsets.ISO_8859_1);
			// Only the second hex field, the expiry, is read. "0000003C" is 60 seconds, giving
			// 60000 ms. Non-hex text throws and ends in the catch below.
			long expire = Long.parseLong(
					text.substring(TIME_LENGTH, 2 * TIME_LENGTH), 16) * 1000;
			// The name runs from offset 20 to the start of the digest and is decoded as UTF-8,
			// matching how it was encoded.
			String username = new String(body, HEADER.length + 2 * TIME_LENGTH,
					bodyLength - HEADER.length - 2 * TIME_LENGTH,
					StandardCharsets.UTF_8);
			return new Token(expire, username, tokenString);
		} catch (Exception e) {
			logger.warn("解密Token信息发生错误", e);
			return null;
		}
	}

	@Override
	public Token generateTokenByUserName(String username) {
		if (StringUtil.isNull(username) || secret == null) {
			return null;
		}
		try {
			username = username.trim();
			// Times are in seconds. With now 1000 and a max age of 3600, the fields are "000003E8"
			// and "000011F8".
			long now = System.currentTimeMillis() / 1000;
			long expire = now + getMaxAge();
			byte[] times = (toHex(now) + toHex(expire))
					.getBytes(StandardCharsets.ISO_8859_1);
			byte[] name = username.getBytes(StandardCharsets.UTF_8);
			byte[] body = new byte[HEADER.length + times.length + name.length];
			System.arraycopy(HEADER, 0, body, 0, HEADER.length);
			System.arraycopy(times, 0, body, HEADER.length, times.length);
			System.arraycopy(name, 0, body, HEADER.length + times.length,
					name.length);
			byte[] digest = digest(body);
			byte[] raw = Arrays.copyOf(body, body.length + digest.length);
			System.arraycopy(digest, 0, raw, body.length, digest.length);
			// The expiry goes back to milliseconds for Token, while the string keeps seconds.
			return new Token(expire * 1000, username,
					Base64.getEncoder().encodeToString(raw));
		} catch (Exception e) {
			logger.warn("生成Token信息发生错误，用户名：" + username, e);
			return null;
		}
	}

	private static String toHex(long seconds) {
		String hex = Long.toHexString(seconds).toUpperCase();
		while (hex.length() < TIME_LENGTH) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * The secret is hashed after the body. Changing this order changes every digest, so existing
	 * tokens would fail verification.
	 */
	private byte[] digest(byte[] body) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(body);
		md.update(secret);
		return md.digest();
	}

	@Override
	protected String getKeyFileString() {
		return SECURITY_KEY + "=" + key;
	}

}
