package com.selnotix.kmss.sys.log.util.ua;

/**
 * The version of a browser as the user agent names it, e.g. "11.0".
 */
public class Version {

	private final String version;

	public Version(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return version;
	}
}
