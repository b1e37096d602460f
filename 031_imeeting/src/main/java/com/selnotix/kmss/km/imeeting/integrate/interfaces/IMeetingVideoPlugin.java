package com.selnotix.kmss.km.imeeting.integrate.interfaces;

/**
 * One video meeting extension: its key (stored with the meeting's mapping rows) and its provider.
 */
public class IMeetingVideoPlugin {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	private IMeetingVideoProvider provider;

	public IMeetingVideoProvider getProvider() {
		return provider;
	}

	public void setProvider(IMeetingVideoProvider provider) {
		this.provider = provider;
	}
}
