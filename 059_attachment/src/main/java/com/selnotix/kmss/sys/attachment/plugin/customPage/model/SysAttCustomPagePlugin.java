/*
 * A plain holder for one custom-page extension: a key, a display name and the service object that
 * supplies the page.
 */
package com.selnotix.kmss.sys.attachment.plugin.customPage.model;

import com.selnotix.kmss.sys.attachment.plugin.customPage.service.ISysAttCustomPageService;

/**
 * A "customPage" extension: the service that gives a custom attachment page.
 */
public class SysAttCustomPagePlugin {

	private String key;

	private String name;

	/**
	 * Stays null until setProvider is called.
	 */
	private ISysAttCustomPageService provider;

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

	public ISysAttCustomPageService getProvider() {
		return provider;
	}

	public void setProvider(ISysAttCustomPageService provider) {
		this.provider = provider;
	}
}
