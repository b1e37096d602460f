package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.sys.attachment.service.ISysAttComputingTimeService;

/**
 * A "time" extension of com.selnotix.kmss.sys.attachment.computing.time: the service that
 * computes when attachments of a module are moved, and how often it runs (minutes).
 */
public class SysAttComputingTimePlugin {

	private String key;

	private String name;

	private ISysAttComputingTimeService provider;

	private Integer timeInterval;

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

	public ISysAttComputingTimeService getProvider() {
		return provider;
	}

	public void setProvider(ISysAttComputingTimeService provider) {
		this.provider = provider;
	}

	public Integer getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(Integer timeInterval) {
		this.timeInterval = timeInterval;
	}
}
