/*
 * Keeps the registry in Redis. Each session has an info key, the session prefix plus its id,
 * holding a serialised SessionInformation. Each principal, reduced to a user-id string, has a key
 * holding the one session id last registered for it, and both keys are written with the expire
 * TTL. Registration writes the info and then points the principal at the new session, and
 * refreshes rewrite the TTLs. Removal deletes the info and drops the principal key only when it
 * still names the removed session, and getAllSessions follows the principal key to the info key,
 * returning at most one entry.
 */
package com.selnotix.kmss.sys.authentication.session.registry;

import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.sys.cache.redis.SerializeUtils;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * This registry do not take care of the situation: this server's all
 * registered session is a subPosrt of all sessions in redis. This may happen
 * when some session's principalKey has been removed in fault.
 *
 * <p>In normal situation, a principal is not requiring two session at the same
 * time from one app. So that means just is a bad situation which can cause two
 * same principal's session is registered. Anyway, this situation should not be
 * happened. Or if it is happened accidently, there is no way to know is this
 * registry have missed any sessions.
 *
 * <p>If this situation is deeply considered, it will be affected by real
 * session operation, because some of them should be thought as not missed
 * then.
 *
 *
 */
class KmssRedisBaseSessionRegistryImpl implements KmssSessionRegistry, InitializingBean {

	/**
	 * sessionId到登录信息的key前缀
	 */
	private static final String SESSIONIDINFO = "KmssSessionRegistrySessionInfo:";

	/**
	 * principal到sessionId的key前缀
	 */
	private static final String PRINCIPAL_PREFIX = "KmssSessionRegistryPrincipal2SessionIds:";

	private final String sessionKeyPrefix;
	private final String principalKeyPrefix;
	private final String principalKeyPrefixPattern;
	/**
	 * There is no setter, so the one-argument getAllSessions always passes true.
	 */
	private boolean includeExpiredSessions = true;

	private RedisCommands getRedisCommands() {
		return RedisCommands.getInstance();
	}

	/**
	 * TTL in seconds, set on every write of either key; 1800 is 30 minutes. refreshLastRequest
	 * rewrites the info key, and the principal key too while it still names the session.
	 */
	private int expire = 1800; // second

	private final static Logger logger = LoggerFactory.getLogger(KmssRedisBaseSessionRegistryImpl.class);

	/**
	 * Affects only writes made after the call; keys already in Redis keep the TTL they were set
	 * with.
	 */
	public void setExpire(int expire) {
		this.expire = expire;
	}

	public KmssRedisBaseSessionRegistryImpl() {
		this(SESSIONIDINFO, PRINCIPAL_PREFIX);
	}

	/**
	 * Different prefix pairs give disjoint key sets in the same Redis; keys are formed as prefix
	 * plus session id and prefix plus user id.
	 */
	public KmssRedisBaseSessionRegistryImpl(String sessionKeyPrefix, String principalKeyPrefix) {
		this.sessionKeyPrefix = sessionKeyPrefix;
		this.principalKeyPrefix = principalKeyPrefix;
		this.principalKeyPrefixPattern = principalKeyPrefix + "*";
	}

	public List<SessionInformation> getAllSessions(Object principal) {
		return getAllSessions(principal, includeExpiredSessions);
	}

	public List<SessionInformation> getAllSessions(Object principal,
			boolean includeExpiredSessions) {
		String _principal = KmssSessionRegistryUtils
				.obtainUserIdFromAuthentication(principal);
		// The principal key is read first; when StringUtil.isNull holds for its value the lookup
		// ends with an empty list.
		String sessionOfPrincipal = getSessionOfPrincipal(_principal);
		if (StringUtil.isNull(sessionOfPrincipal)) {
			return Collections.emptyList();
		}

		// Null info, for example once its key has expired on its TTL, yields the empty list at the
		// end.
		SessionInformation info = getSessionInformation(sessionOfPrincipal);
		if (info != null) {
			if (info.isExpired() && !includeExpiredSessions) {
				return Collections.emptyList();
			}

			List<SessionInformation> list = new ArrayList<>();
			list.add(info);

			return list;
		}

		return Collections.emptyList();
	}

	public SessionInformation getSessionInformation(String sessionId) {
		Assert.hasText(sessionId, "SessionId required as per interface contract");
		// Values are strings stored as bytes; a missing key gives null and so a null result.
		byte[] hget = getRedisCommands().get(sessionKeyPrefix + sessionId);
		SessionInformation info = null;
		if (hget != null) {
			info = KmssSessionRegistryUtils
					.unserialSessionInformation(SerializeUtils.byte2String(hget));
		}
		return info;
	}

	/**
	 * Only HTTP session destruction is handled; its HttpSession id drives
	 * removeSessionInformation.
	 */
	public void onApplicationEvent(SessionDestroyedEvent event) {
		if (event instanceof HttpSessionDestroyedEvent) {
			String sessionId = ((HttpSession) event.getSource()).getId();
			removeSessionInformation(sessionId);
		}
	}

	public void refreshLastRequest(String sessionId) {
		Assert.hasText(sessionId, "SessionId required as per interface contract");
		SessionInformation info = getSessionInformation(sessionId);
		if (info != null) {
			info.refreshLastRequest();
			// Writing the info back resets its TTL to expire seconds, so an active session's info
			// does not age out.
			saveOrUpdateSessionInfo(sessionId, info);
			String _principal = KmssSessionRegistryUtils.obtainUserIdFromAuthentication(info.getPrincipal());
			// Only the session the principal key currently names may renew it; without this check
			// a request on an older s1 after s2 logged in would rewrite the key to s1.
			if (sessionId.equals(getSessionOfPrincipal(_principal))) {
				saveOrUpdatePrincipalSession(_principal, sessionId);
			}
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
		String principalStr = KmssSessionRegistryUtils
				.obtainUserIdFromAuthentication(principal);
		doRegisterNewSession(sessionId, principalStr);
	}

	private void doRegisterNewSession(String sessionId, String principalStr) {
		SessionInformation preInfo = getSessionInformation(sessionId);

		// Clearing an earlier registration of the same id first also drops the principal key if
		// that key named this id.
		if (preInfo != null) {
			removeSessionInformation(sessionId);
		}

		saveOrUpdateSessionInfo(sessionId, new SessionInformation(principalStr, sessionId, new Date()));

		// 先取出该principal原有的sessionId，重复登录时只记录日志
		String preSessionOfPrincipal = getSessionOfPrincipal(principalStr);
		// saveOrUpdatePrincipal
		saveOrUpdatePrincipalSession(principalStr, sessionId);

		// 记录重复登录
		if (logger.isInfoEnabled() && StringUtil.isNotNull(preSessionOfPrincipal)
				&& !sessionId.equals(preSessionOfPrincipal)) {
			// Logged only when the principal already named a different session; the replaced
			// session's info key stays until it is removed or its TTL ends.
			logger.info(new StringBuilder().append("Session used to '").append(principalStr)
					.append("' : ")
					.append(preSessionOfPrincipal)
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
					.append(" and its relation.")
					.toString());
		}

		// The user id is taken before the info key is deleted, since it comes from that info.
		String _principal = KmssSessionRegistryUtils.obtainUserIdFromAuthentication(info.getPrincipal());
		removeSessionInfo(sessionId);
		// 当且仅当sessionId等于principal获取的sessionId时，才可以移除principal-sessionId的映射，否则保留
		String sessionOfPrincipal = getSessionOfPrincipal(_principal);
		// Example: u logged in as s1 then s2, so the principal key holds s2; removing s1 deletes
		// only s1's info and warns, while removing s2 deletes both keys.
		if (sessionId.equals(sessionOfPrincipal)) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder()
						.append("Removing principal-session map:")
						.append(_principal)
						.append("-")
						.append(sessionId)
						.toString());
			}

			removePrincipal(_principal);
		} else {
			// No warning when the principal key is already gone, for example after its TTL ran
			// out.
			if (StringUtil.isNotNull(sessionOfPrincipal)) {
				if (logger.isWarnEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("Going to remove principal-session map ")
							.append(_principal).append('-')
							.append(sessionId)
							.append(", but current related session is ")
							.append(sessionOfPrincipal)
							.append(", just keep it.");
					logger.warn(sb.toString());
				}
			}
		}
	}

	public List<Object> getAllPrincipals() {
		// Every principal key matching the pattern is listed, and each is stripped of the prefix.
		Set<String> keys = getRedisCommands().keys(principalKeyPrefixPattern);
		if (CollectionUtils.isEmpty(keys)) {
			return Collections.emptyList();
		}
		Object[] ret = new String[keys.size()];
		int i = 0;
		for (String key : keys) {
			// With the default prefix, key KmssSessionRegistryPrincipal2SessionIds:u1 yields u1.
			ret[i++] = key.substring(principalKeyPrefix.length());
		}
		return ArrayUtil.asList(ret);
	}

	public void saveOrUpdateSessionInfo(String sessionId,
			SessionInformation sessionInformation) {
		String serialSessionInformation = KmssSessionRegistryUtils
				.serialSessionInformation(sessionInformation);
		// Every write resets the TTL, so an info key lives expire seconds past its last write.
		getRedisCommands().set(sessionKeyPrefix + sessionId,
				SerializeUtils.str2Byte(serialSessionInformation), expire);
	}

	private void removeSessionInfo(String sessionId) {
		getRedisCommands().del(sessionKeyPrefix + sessionId);
	}

	private void saveOrUpdatePrincipalSession(String principalString, String sessionId) {
		getRedisCommands().set(principalKeyPrefix + principalString,
				SerializeUtils.str2Byte(sessionId), expire);
	}

	/**
	 * Returns whatever SerializeUtils makes of the stored bytes, including the null reply for a
	 * missing key; callers test the result with StringUtil.
	 */
	private String getSessionOfPrincipal(String key) {
		byte[] get = getRedisCommands().get(principalKeyPrefix + key);
		String byte2String = SerializeUtils.byte2String(get);
		return byte2String;
	}

	private void removePrincipal(String principalString) {
		getRedisCommands().del(principalKeyPrefix + principalString);
	}

	/**
	 * Only warns when Redis is off; the bean still starts and isEnabled reports false.
	 */
	@Override
	public void afterPropertiesSet() {
		if (!RedisConfig.ENABLED && logger.isWarnEnabled()) {
			logger.warn("Redis is required, but not enabled, so this registry fade to unusable.");
		}
	}

	/**
	 * Reads the static flag on every call rather than caching it.
	 */
	@Override
	public boolean isEnabled() {
		return RedisConfig.ENABLED;
	}
}
