package com.selnotix.kmss.sys.attachment.integrate.wps.authen;

/**
 * A token issued to the WPS plugin for a user: the user's login name and when it expires.
 */
public class WpsOfficeToken {

	private final String username;

	private final long expireTime;

	private final String tokenString;

	public WpsOfficeToken(String username, long expireTime, String tokenString) {
		this.username = username;
		this.expireTime = expireTime;
		this.tokenString = tokenString;
	}

	public String getUsername() {
		return username;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public String getTokenString() {
		return tokenString;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() > expireTime;
	}
}
