/*
 * Keeps an in-memory record, local to this JVM, of one session per principal. Principals are
 * reduced to a user-id string. localSessionIds maps each session id to its SessionInformation, and
 * localPrincipals maps the user id to the latest session id registered for it. Registering writes
 * both maps, and a destroyed-session event or removeSessionInformation clears them. getAllSessions
 * follows the principal map into the session map, so it yields at most one entry.
 */
package com.selnotix.kmss.sys.authentication.session.registry;

import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;
import org.springframework.util.Assert;

class KmssLocalSessionRegistryImpl implements KmssSessionRegistry {

	private static final Logger logger = LoggerFactory
			.getLogger(KmssLocalSessionRegistryImpl.class);

	// principal->sessionId one to one
	private final ConcurrentMap<Object, String> localPrincipals = new ConcurrentHashMap<Object, String>();

	/**
	 * Session id to its information; an entry outlives a newer login by the same principal until
	 * that session is itself removed.
	 */
	private final ConcurrentMap<String, SessionInformation> localSessionIds = new ConcurrentHashMap<String, SessionInformation>();

	/**
	 * There is no setter, so the one-argument getAllSessions always includes expired sessions.
	 */
	private boolean includeExpiredSessions = true;

	/**
	 * Only reported by isEnabled; no method here checks it before acting.
	 */
	private boolean isEnabled = true;

	public KmssLocalSessionRegistryImpl() {
		super();
	}

	@Override
	public SessionInformation getSessionInformation(String sessionId) {
		Assert.hasText(sessionId, "SessionId required as per interface contract");

		return localSessionIds.get(sessionId);
	}

	/**
	 * Other SessionDestroyedEvent kinds are ignored; for HTTP sessions the event source is the
	 * HttpSession whose id gets unregistered.
	 */
	public void onApplicationEvent(SessionDestroyedEvent event) {
		if (event instanceof HttpSessionDestroyedEvent) {
			String sessionId = ((HttpSession) event.getSource()).getId();
			removeSessionInformation(sessionId);
		}
	}

	/**
	 * Updates the stored object in place; nothing is written back because the map holds that same
	 * instance.
	 */
	public void refreshLastRequest(String sessionId) {
		Assert.hasText(sessionId, "SessionId required as per interface contract");

		SessionInformation info = getSessionInformation(sessionId);

		if (info != null) {
			info.refreshLastRequest();
		}
	}

	public void registerNewSession(String sessionId, Object principal) {
		Assert.hasText(sessionId, "SessionId required as per interface contract");
		Assert.notNull(principal, "Principal required as per interface contract");

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
					.append("Registering session ")
					.append(sessionId)
					.append(", for principal ")
					.append(principal)
					.toString());
		}

		// Re-registering an id first clears its old entries, so a changed principal does not keep
		// a mapping to this id.
		if (getSessionInformation(sessionId) != null) {
			removeSessionInformation(sessionId);
		}
		String _principal = KmssSessionRegistryUtils
				.obtainUserIdFromAuthentication(principal);

		saveOrUpdateSessionInfo(sessionId, new SessionInformation(_principal, sessionId,
				new Date()));

		// put replaces any earlier id for the user: registering s1 then s2 for user u leaves u
		// mapped to s2 while s1's information stays in localSessionIds.
		String prevSessionId = localPrincipals.put(_principal, sessionId);

		if (prevSessionId != null && logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
					.append("Session used to '")
					.append(principal)
					.append("' changed ")
					.append(sessionId)
					.append("-->")
					.append(prevSessionId)
					.toString());
		}
	}

	public void removeSessionInformation(String sessionId) {
		Assert.hasText(sessionId, "SessionId required as per interface contract");

		SessionInformation info = getSessionInformation(sessionId);
		if (info == null) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
					.append("Removing session ")
					.append(sessionId)
					.append(" from set of registered sessions")
					.toString());
		}

		localSessionIds.remove(sessionId);

		// The two-argument remove succeeds only while the principal still maps to this id;
		// destroying s1 after s2 was registered for u leaves the mapping from u to s2 untouched.
		if (localPrincipals.remove(info.getPrincipal(), info.getSessionId())) {
			String removedSessionsOfPrincipal = info.getSessionId();

			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder()
						.append("Removing session ")
						.append(removedSessionsOfPrincipal)
						.append(" from principal's set of registered sessions")
						.toString());
			}
		}

	}

	/**
	 * Copies the keys, which are user-id strings rather than the original principal objects.
	 */
	public List<Object> getAllPrincipals() {
		return new ArrayList<Object>(localPrincipals.keySet());
	}

	public List<SessionInformation> getAllSessions(Object principal) {
		return getAllSessions(principal, includeExpiredSessions);
	}

	public List<SessionInformation> getAllSessions(Object principal,
			boolean includeExpiredSessions) {
		String _principal = KmssSessionRegistryUtils
				.obtainUserIdFromAuthentication(principal);
		String sessionOfPrincipal = localPrincipals.get(_principal);

		if (StringUtil.isNull(sessionOfPrincipal)) {
			return Collections.emptyList();
		}

		SessionInformation sessionInformation = getSessionInformation(sessionOfPrincipal);
		// Empty when the mapped id has no information left, or when it is expired and expired
		// sessions are excluded.
		if (sessionInformation == null
				|| (sessionInformation.isExpired() && !includeExpiredSessions)) {
			return Collections.emptyList();
		}

		List<SessionInformation> list = new ArrayList<SessionInformation>();
		list.add(sessionInformation);

		return list;
	}

	@Override
	public void saveOrUpdateSessionInfo(String sessionId,
			SessionInformation sessionInformation) {
		// Overwrites the session map only; localPrincipals is not touched, so a principal mapping
		// comes only from registerNewSession.
		localSessionIds.put(sessionId, sessionInformation);
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	@Override
	public boolean isEnabled() {
		return isEnabled;
	}

}
