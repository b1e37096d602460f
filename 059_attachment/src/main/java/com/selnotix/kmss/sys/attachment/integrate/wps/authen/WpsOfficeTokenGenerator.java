package com.selnotix.kmss.sys.attachment.integrate.wps.authen;

import com.selnotix.kmss.sys.attachment.integrate.wps.cache.WpsOfficeTokenCache;
import com.selnotix.kmss.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Issues and reads the tokens of the WPS plugin. A token string is Base64 of
 * "loginName:expireMillis:random"; it is valid only while it is the token issued last for that
 * user (held in WpsOfficeTokenCache), so a token cannot be made up outside the server.
 */
public class WpsOfficeTokenGenerator {

	/** Lifetime of an issued token. */
	public static final long TOKEN_LIFETIME = 12 * 60 * 60 * 1000L;

	private static final WpsOfficeTokenGenerator INSTANCE = new WpsOfficeTokenGenerator();

	private final SecureRandom random = new SecureRandom();

	public static WpsOfficeTokenGenerator getInstance() {
		return INSTANCE;
	}

	/** Issues a new token for the user, replacing the user's earlier one. */
	public WpsOfficeToken generateToken(String username) {
		byte[] nonce = new byte[18];
		random.nextBytes(nonce);
		long expire = System.currentTimeMillis() + TOKEN_LIFETIME;
		String raw = username + ":" + expire + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(nonce);
		String tokenString = Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
		WpsOfficeTokenCache.getInstance().set(username, tokenString);
		return new WpsOfficeToken(username, expire, tokenString);
	}

	/** The token of the string, or null when the string is malformed or not the user's issued token. */
	public WpsOfficeToken generateTokenByTokenString(String tokenString) {
		if (StringUtil.isNull(tokenString)) {
			return null;
		}
		String raw;
		try {
			raw = new String(Base64.getDecoder().decode(tokenString), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int last = raw.lastIndexOf(':');
		int mid = last > 0 ? raw.lastIndexOf(':', last - 1) : -1;
		if (mid <= 0) {
			return null;
		}
		String username = raw.substring(0, mid);
		long expire;
		try {
			expire = Long.parseLong(raw.substring(mid + 1, last));
		} catch (NumberFormatException e) {
			return null;
		}
		if (!tokenString.equals(WpsOfficeTokenCache.getInstance().get(username))) {
			return null;
		}
		return new WpsOfficeToken(username, expire, tokenString);
	}
}
