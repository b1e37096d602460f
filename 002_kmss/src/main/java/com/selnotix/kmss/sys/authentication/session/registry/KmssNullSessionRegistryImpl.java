/*
 * Implements the registry contract as a no-op. Lookups answer null or an empty list, and writes
 * and events are discarded, with each call emitting a debug line naming its arguments.
 */
package com.selnotix.kmss.sys.authentication.session.registry;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;

/**
 * 参照Spring的NullSessionRegistryImpl实现，区别是添加Log记录
 *
 */
final class KmssNullSessionRegistryImpl implements KmssSessionRegistry {
	private static final Logger logger = LoggerFactory.getLogger(KmssNullSessionRegistryImpl.class);

	public KmssNullSessionRegistryImpl() {
	}

	/**
	 * Always null, so callers see every session id as unknown.
	 */
	public SessionInformation getSessionInformation(String sessionId) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
					.append("getSessionInformation(")
					.append(sessionId)
					.append(") --> null")
					.toString());
		}

		return null;
	}

	public void refreshLastRequest(String sessionId) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
					.append("refreshLastRequest(")
					.append(sessionId)
					.append(") do nothing")
					.toString());
		}
	}

	/**
	 * Registration stores nothing, so a later getSessionInformation or getAllSessions for this id
	 * or principal still finds nothing.
	 */
	public void registerNewSession(String sessionId, Object principal) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
					.append("registerNewSession(")
					.append(sessionId)
					.append(", ")
					.append(principal)
					.append(") do nothing")
					.toString());
		}
	}

	public void removeSessionInformation(String sessionId) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
					.append("removeSessionInformation(")
					.append(sessionId)
					.append(") do nothing")
					.toString());
		}
	}

	public void saveOrUpdateSessionInfo(String sessionId,
			SessionInformation sessionInformation) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
					.append("saveOrUpdateSessionInfo(")
					.append(sessionId)
					.append(", ")
					.append(sessionInformation)
					.append(") do nothing")
					.toString());
		}
	}

	/**
	 * Returns true unconditionally, unlike the Redis-backed registries, whose answer depends on
	 * configuration.
	 */
	public boolean isEnabled() {
		return true;
	}

	/* disabled */
	public List<Object> getAllPrincipals() {
		if (logger.isDebugEnabled()) {
			logger.debug("getAllPrincipals() --> empty list");
		}

		// Collections.emptyList is immutable, so callers cannot add to the result.
		return Collections.emptyList();
	}

	/* disabled */
	public List<SessionInformation> getAllSessions(Object principal,
			boolean includeExpiredSessions) {
		// Both arguments are only logged; the flag cannot change the empty result.
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
					.append("getAllSessions(")
					.append(principal)
					.append(", ")
					.append(includeExpiredSessions)
					.append(") --> empty list")
					.toString());
		}
		return Collections.emptyList();
	}

	/**
	 * Unlike the other registries, this listener ignores even HttpSessionDestroyedEvent.
	 */
	public void onApplicationEvent(SessionDestroyedEvent event) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("onApplicationEvent() do nothing").toString());
		}
	}
}
