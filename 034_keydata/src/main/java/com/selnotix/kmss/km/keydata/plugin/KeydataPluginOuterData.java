package com.selnotix.kmss.km.keydata.plugin;

import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncProvider;

/**
 * One "outer" extension entry: an application (appKey) whose records are synchronised into
 * keydata through its provider. Entries sort by ascending order.
 */
public class KeydataPluginOuterData implements Comparable<KeydataPluginOuterData> {

	private String appKey;

	private IKeydataSyncProvider kdsProvider;

	private int order;

	private String name;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public IKeydataSyncProvider getKdsProvider() {
		return kdsProvider;
	}

	public void setKdsProvider(IKeydataSyncProvider kdsProvider) {
		this.kdsProvider = kdsProvider;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(KeydataPluginOuterData other) {
		return Integer.compare(order, other.order);
	}
}
