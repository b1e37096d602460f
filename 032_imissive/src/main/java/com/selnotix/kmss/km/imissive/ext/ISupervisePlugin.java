/*
 * Holds one supervise extension: its key, display name, order and the ISuperviseProvider that does
 * the work. The order is a boxed Integer, so it stays null when unset, and any code comparing
 * plugins by order must allow for null.
 */
package com.selnotix.kmss.km.imissive.ext;

import com.selnotix.kmss.common.interfaces.ISuperviseProvider;

/**
 * One "extendSupervise" extension of the missive business point: its key, name, order and
 * provider.
 */
public class ISupervisePlugin {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private Integer order;

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	private ISuperviseProvider provider;

	public ISuperviseProvider getProvider() {
		return provider;
	}

	public void setProvider(ISuperviseProvider provider) {
		this.provider = provider;
	}

}
