package com.selnotix.kmss.sys.log.util.ua;

/**
 * The browser, its version and the operating system that a User-Agent header names.
 */
public class UserAgent {

	private final Browser browser;

	private final Version browserVersion;

	private final OperatingSystem operatingSystem;

	/**
	 * A null agent gives an unknown browser and system.
	 */
	public UserAgent(String userAgentString) {
		String agent = userAgentString == null ? ""
				: userAgentString.toLowerCase();
		this.browser = Browser.parse(agent);
		this.browserVersion = browser.getVersion(agent);
		this.operatingSystem = OperatingSystem.parse(agent);
	}

	public static UserAgent parseUserAgentString(String userAgentString) {
		return new UserAgent(userAgentString);
	}

	public Browser getBrowser() {
		return browser;
	}

	/**
	 * Null when the agent gives no version of its browser.
	 */
	public Version getBrowserVersion() {
		return browserVersion;
	}

	public OperatingSystem getOperatingSystem() {
		return operatingSystem;
	}
}
