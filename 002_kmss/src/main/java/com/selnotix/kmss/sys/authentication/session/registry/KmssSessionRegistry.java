/*
 * Extends the Spring Security session registry with a store call, an enabled check and
 * session-destroyed events.
 */
package com.selnotix.kmss.sys.authentication.session.registry;

import org.springframework.context.ApplicationListener;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;

/**
 * 代理spring的SessionREgistry，方法一致
 *
 */
public interface KmssSessionRegistry extends SessionRegistry, ApplicationListener<SessionDestroyedEvent> {

	public static final String FUNCTION_SWITCH_KEY = "session.manage.enabled";

	/**
	 * Implementations differ: the map and Redis ones overwrite stored info, the Spring Session one
	 * re-registers, and the no-op one discards it.
	 */
	void saveOrUpdateSessionInfo(String sessionId,
			SessionInformation sessionInformation);

	/**
	 * 是否可用
	 */
	boolean isEnabled();
}
