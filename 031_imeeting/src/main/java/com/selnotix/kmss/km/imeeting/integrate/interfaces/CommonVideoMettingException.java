package com.selnotix.kmss.km.imeeting.integrate.interfaces;

/**
 * Failure reported by a video meeting provider; key is the provider's error code.
 */
public class CommonVideoMettingException extends Exception {

	private static final long serialVersionUID = 1L;

	private String key;

	public CommonVideoMettingException(String key, String message) {
		super(message);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
