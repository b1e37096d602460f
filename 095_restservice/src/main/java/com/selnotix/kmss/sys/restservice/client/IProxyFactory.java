package com.selnotix.kmss.sys.restservice.client;

import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;

/**
 * Makes a proxy of a descriptor interface whose calls are sent as remote requests through the
 * cloud client.
 */
public interface IProxyFactory {

	/** the proxy, or null when the interface is not a valid descriptor */
	public <T> T create(Class<T> descriptorInterface, IEkpCloudClient cloudClient);
}
