/*
 * Holds one meeting-topic extension: its key, display name, order and the IMeetingTopicProvider
 * that does the work. The order is a boxed Integer, so it stays null when unset, and any code
 * comparing plugins by order must allow for null.
 */
package com.selnotix.kmss.km.imissive.ext;

import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;

/**
 * One "extendMeetingTopic" extension of the missive business point: its key, name, order and
 * provider.
 */
public class IMeetingTopicPlugin {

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

	private IMeetingTopicProvider provider;

	public IMeetingTopicProvider getProvider() {
		return provider;
	}

	public void setProvider(IMeetingTopicProvider provider) {
		this.provider = provider;
	}

}
