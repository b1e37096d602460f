package com.selnotix.kmss.km.imeeting.synchro;

import com.selnotix.kmss.km.imeeting.synchro.interfaces.IMeetingSynchroProvider;

/**
 * One meeting synchronisation extension: the key of the outside system and its provider.
 */
public class ImeetingSynchroPluginData {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	private IMeetingSynchroProvider provider;

	public IMeetingSynchroProvider getProvider() {
		return provider;
	}

	public void setProvider(IMeetingSynchroProvider provider) {
		this.provider = provider;
	}
}
