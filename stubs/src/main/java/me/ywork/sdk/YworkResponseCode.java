/*
 * Stand-in for the ywork SDK (not on Maven Central): only the members this project calls.
 */
package me.ywork.sdk;

/**
 * Reply codes of the ywork API ("errcode" in its JSON replies).
 */
public enum YworkResponseCode {
	OK(0);

	private final Integer code;

	YworkResponseCode(int code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}
