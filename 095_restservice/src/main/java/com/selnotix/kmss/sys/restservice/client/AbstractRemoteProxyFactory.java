/*
 * create() calls doCreate only when valid() accepts the interface, and otherwise returns null. The
 * cast of the client to C is unchecked, so a client of another type is not caught here.
 */
package com.selnotix.kmss.sys.restservice.client;

import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the descriptor interface with valid(), then leaves the making of the proxy to doCreate().
 */
public abstract class AbstractRemoteProxyFactory<C extends IEkpCloudClient> implements IProxyFactory {

	/**
	 * getClass() names the logger after the concrete subclass rather than this abstract class.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	@SuppressWarnings("unchecked")
	public <T> T create(Class<T> descriptorInterface, IEkpCloudClient cloudClient) {
		return valid(descriptorInterface) ? doCreate(descriptorInterface, (C) cloudClient) : null;
	}

	protected abstract <T> boolean valid(Class<T> descriptorInterface);

	protected abstract <T> T doCreate(Class<T> descriptorInterface, C cloudClient);
}
