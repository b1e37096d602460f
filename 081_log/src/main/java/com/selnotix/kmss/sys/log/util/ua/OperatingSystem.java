package com.selnotix.kmss.sys.log.util.ua;

/**
 * Operating systems told apart by the user agent. The constants are tried in their order, so the
 * more specific ones come first (an iPhone's agent also says "like Mac OS X", an Android one
 * "Linux").
 */
public enum OperatingSystem {

	WINDOWS_PHONE("Windows Phone", DeviceType.MOBILE, null, "windows phone"),
	WINDOWS_10("Windows 10", DeviceType.COMPUTER, null, "windows nt 10"),
	WINDOWS_81("Windows 8.1", DeviceType.COMPUTER, null, "windows nt 6.3"),
	WINDOWS_8("Windows 8", DeviceType.COMPUTER, null, "windows nt 6.2"),
	WINDOWS_7("Windows 7", DeviceType.COMPUTER, null, "windows nt 6.1"),
	WINDOWS_VISTA("Windows Vista", DeviceType.COMPUTER, null, "windows nt 6.0"),
	WINDOWS_XP("Windows XP", DeviceType.COMPUTER, null, "windows nt 5.1", "windows xp"),
	WINDOWS("Windows", DeviceType.COMPUTER, null, "windows"),
	IOS_TABLET("iOS", DeviceType.TABLET, null, "ipad"),
	IOS("iOS", DeviceType.MOBILE, null, "iphone", "ipod"),
	HARMONY_OS("HarmonyOS", DeviceType.MOBILE, null, "harmonyos"),
	ANDROID_TABLET("Android", DeviceType.TABLET, "mobile", "android"),
	ANDROID("Android", DeviceType.MOBILE, null, "android"),
	MAC_OS_X("Mac OS X", DeviceType.COMPUTER, null, "mac os x", "macintosh"),
	LINUX("Linux", DeviceType.COMPUTER, null, "linux", "x11"),
	UNKNOWN("Unknown", DeviceType.UNKNOWN, null);

	private final String name;

	private final DeviceType deviceType;

	/**
	 * A word that must not be in the agent for this system to match, or null.
	 */
	private final String exclude;

	/**
	 * Lower-case words of which one must be in the agent.
	 */
	private final String[] aliases;

	OperatingSystem(String name, DeviceType deviceType, String exclude,
			String... aliases) {
		this.name = name;
		this.deviceType = deviceType;
		this.exclude = exclude;
		this.aliases = aliases;
	}

	public String getName() {
		return name;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	/**
	 * The first system whose words the lower-case agent holds; UNKNOWN when none does.
	 */
	static OperatingSystem parse(String agent) {
		for (OperatingSystem os : values()) {
			if (os.exclude != null && agent.contains(os.exclude)) {
				continue;
			}
			for (String alias : os.aliases) {
				if (agent.contains(alias)) {
					return os;
				}
			}
		}
		return UNKNOWN;
	}
}
