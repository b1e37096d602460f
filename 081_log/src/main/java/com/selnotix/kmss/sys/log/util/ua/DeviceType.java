package com.selnotix.kmss.sys.log.util.ua;

/**
 * The kind of device an operating system runs on.
 */
public enum DeviceType {

	COMPUTER("Computer"),
	MOBILE("Mobile"),
	TABLET("Tablet"),
	UNKNOWN("Unknown");

	private final String name;

	DeviceType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
