/*
 * Value pair passed to updateAccessToken: a token string and its lifetime in seconds.
 */
package com.selnotix.kmss.tic.rest.client.config;

/**
 * An access token and its lifetime in seconds.
 */
public class RestAccessToken {

	private String accessToken;

	/**
	 * Left at -1, the in-memory storage dates the expiry 201 seconds before now, so the token
	 * counts as expired at once.
	 */
	private int expiresIn = -1;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}
}
