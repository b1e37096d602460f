/*
 * Adapts a Spring SessionRegistry bean named springSessionBackedSessionRegistry to the registry
 * interface. setApplicationContext stores the context, and afterPropertiesSet then fetches the
 * bean when Redis is enabled. Every other method forwards to that bean, reducing principals to a
 * user-id string first. isEnabled reports whether the lookup produced a registry.
 */
package com.selnotix.kmss.sys.authentication.session.registry;

import com.selnotix.kmss.sys.cache.redis.RedisConfig;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;

/**
 * 基于springSession，如果没有spring session，则该bean不可用
 *
 */
class KmssRedisBaseSessionRegistrySpringSessionImpl
		implements KmssSessionRegistry, InitializingBean, ApplicationContextAware {

	/**
	 * Stays null when Redis is off or the lookup fails; each forwarding method dereferences it, so
	 * calls are only valid while isEnabled is true.
	 */
	private SessionRegistry sessionRegistry = null;
	private static final Logger logger = LoggerFactory.getLogger(KmssRedisBaseSessionRegistrySpringSessionImpl.class);

	private ApplicationContext applicationContext;

	public KmssRedisBaseSessionRegistrySpringSessionImpl() {

	}

	/**
	 * Queries use the user id, matching what registerNewSession passed in, not the caller's
	 * principal object.
	 */
	@Override
	public List<SessionInformation> getAllSessions(Object principal, boolean includeExpiredSessions) {
		String principalStr = KmssSessionRegistryUtils
				.obtainUserIdFromAuthentication(principal);
		return sessionRegistry.getAllSessions(principalStr, includeExpiredSessions);
	}

	@Override
	public SessionInformation getSessionInformation(String sessionId) {
		return sessionRegistry.getSessionInformation(sessionId);
	}

	@Override
	public void onApplicationEvent(SessionDestroyedEvent event) {
		if (event instanceof HttpSessionDestroyedEvent) {
			String sessionId = ((HttpSession) event.getSource()).getId();
			removeSessionInformation(sessionId);
		}
	}

	@Override
	public void refreshLastRequest(String sessionId) {
		sessionRegistry.refreshLastRequest(sessionId);
	}

	@Override
	public void registerNewSession(String sessionId, Object principal) {
		String principalStr = KmssSessionRegistryUtils
				.obtainUserIdFromAuthentication(principal);
		sessionRegistry.registerNewSession(sessionId, principalStr);
	}

	@Override
	public void removeSessionInformation(String sessionId) {
		sessionRegistry.removeSessionInformation(sessionId);
	}

	@Override
	public List<Object> getAllPrincipals() {
		return sessionRegistry.getAllPrincipals();
	}

	@Override
	public void saveOrUpdateSessionInfo(String sessionId,
			SessionInformation sessionInformation) {
		// SessionRegistry has no update call, so the entry is removed and registered again; only
		// the principal is kept from the given information, not its last-request time or expired
		// flag.
		sessionRegistry.removeSessionInformation(sessionId);
		String principalStr = KmssSessionRegistryUtils
				.obtainUserIdFromAuthentication(sessionInformation.getPrincipal());
		sessionRegistry.registerNewSession(sessionId, principalStr);
	}

	@Override
	public void afterPropertiesSet() {
		if (!RedisConfig.ENABLED) {
			if (logger.isWarnEnabled()) {
				logger.warn("Redis is required, but not enabled, so this registry fade to unusable.");
			}
		} else {
			try {
				// Lookup is by name and type; Spring calls setApplicationContext before
				// afterPropertiesSet, so the context is already set here.
				sessionRegistry = applicationContext.getBean(
						"springSessionBackedSessionRegistry", SessionRegistry.class);
			} catch (Exception e) {
				// Any lookup failure is logged and leaves the registry disabled rather than
				// failing startup.
				sessionRegistry = null;
				logger.error("Spring Session bean is not found.", e);
			}
		}
	}

	@Override
	public boolean isEnabled() {
		if (sessionRegistry != null) {
			return true;
		}

		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
}
