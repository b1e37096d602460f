/*
 * Immutable holder for a user name, an expiry in milliseconds since the epoch and the string form
 * used as the cookie value. isExpired compares the expiry with the current clock.
 */
package com.selnotix.kmss.sys.authentication.token;

/**
 * 令牌：用户名、过期时间以及其字符串形式（写入Cookie的值）
 */
public class Token {

	private final long expireTime;

	private final String username;

	private final String tokenString;

	/**
	 * @param expireTime 过期时间（毫秒）
	 * @param username 用户名
	 * @param tokenString 令牌字符串
	 */
	public Token(long expireTime, String username, String tokenString) {
		this.expireTime = expireTime;
		this.username = username;
		this.tokenString = tokenString;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public String getUsername() {
		return username;
	}

	public String getTokenString() {
		return tokenString;
	}

	/**
	 * The check is strict, so a token still counts as valid in the exact millisecond of its
	 * expiry.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() > expireTime;
	}

	/**
	 * @return 令牌字符串
	 */
	@Override
	public String toString() {
		return tokenString;
	}

}
