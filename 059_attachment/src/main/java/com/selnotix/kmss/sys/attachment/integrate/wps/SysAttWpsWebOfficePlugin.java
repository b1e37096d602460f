/*
 * Holds one WPS web office extension: its key, display name and provider, set and read through
 * plain accessors.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps;

import com.selnotix.kmss.sys.attachment.integrate.wps.interfaces.ISysAttachmentWpsWebOfficeProvider;

/**
 * A WPS web office extension: its key (e.g. "wpsCloudOffice") and the provider behind it.
 */
public class SysAttWpsWebOfficePlugin {

	private String key;

	private String name;

	/**
	 * The provider does the work; this class only holds it with its key and name.
	 */
	private ISysAttachmentWpsWebOfficeProvider provider;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ISysAttachmentWpsWebOfficeProvider getProvider() {
		return provider;
	}

	public void setProvider(ISysAttachmentWpsWebOfficeProvider provider) {
		this.provider = provider;
	}
}
