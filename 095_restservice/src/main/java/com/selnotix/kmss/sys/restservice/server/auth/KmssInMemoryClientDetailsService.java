/*
 * Looks up OAuth2 client details by clientId in its own concurrent map, overriding Spring's
 * InMemoryClientDetailsService lookup without calling the parent's store.
 */
package com.selnotix.kmss.sys.restservice.server.auth;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientRegistrationException;
import org.springframework.security.oauth2.provider.client.InMemoryClientDetailsService;

/**
 * 基于内存缓存按clientId查找客户端认证信息
 */
public class KmssInMemoryClientDetailsService extends InMemoryClientDetailsService implements InitializingBean{

	/**
	 * Keyed by clientId; ConcurrentHashMap allows concurrent lookups without locking and accepts
	 * no null keys or values.
	 */
	private final ConcurrentHashMap<String, ClientDetails> cache = new ConcurrentHashMap<String, ClientDetails>();
	
	private String propFilePath;
	    
	public void setPropFilePath(String propFilePath) {
		this.propFilePath = propFilePath;
	}

	/**
	 * Spring calls this after properties such as propFilePath are applied; the cache is left
	 * unchanged.
	 */
	@Override
	public void afterPropertiesSet() {
		// 无需初始化
	}

	@Override
	public ClientDetails loadClientByClientId(String clientId) throws ClientRegistrationException {
		// A null clientId makes ConcurrentHashMap throw NullPointerException; an unknown one
		// throws ClientRegistrationException.
		ClientDetails clientDetails = cache.get(clientId);
		if (clientDetails == null) {
			throw new ClientRegistrationException("No client with requested id: " + clientId);
		}
		// The cached instance itself is returned, so every caller asking for the same clientId
		// shares one object.
		return clientDetails;
	}

}
