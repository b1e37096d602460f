/*
 * Caches each user's UserAuthInfo in Redis as Jackson JSON under KEY_PREFIX plus the user id with
 * an expiry, fronted by a process-local map that reuses an entry for under one second. Every Redis
 * access needs both this class's switch and RedisConfig.ENABLED, and per-user reads and writes
 * also need isCacheUser to accept the person, which depends on SysOrganizationConfig and the
 * hierarchy id. load rebuilds the info through the user details service, stores it through
 * cacheUserAuthInfoIfNecessary and publishes an EKPAuthenticationReloadEvent. One shared instance
 * is reached through getInstance.
 */
package com.selnotix.kmss.sys.authentication.user;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationReloadEvent;
import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.sys.cache.redis.SerializeUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrganizationConfig;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用Redis来缓存登陆用户的权限信息
 */
public class KMSSUserAuthInfoCache {

	/**
	 * Any setting other than exactly "false", including a missing one, leaves the Redis user-auth
	 * cache on.
	 */
	public static final boolean ENABLED = !"false".equals(
			ResourceUtil.getKmssConfigString("cache.redis.userAuth.enabled"));

	/**
	 * Redis keys are this prefix followed by the user id, e.g. "KMSSUserAuthInfoCache:" plus the
	 * id; removeAll finds them with the pattern prefix*.
	 */
	public static final String KEY_PREFIX = KMSSUserAuthInfoCache.class
			.getSimpleName() + ":";

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private static final KMSSUserAuthInfoCache instance = new KMSSUserAuthInfoCache();

	/** 缺省的Redis缓存登陆人员权限信息有效半个小时 */
	private static final int FIELD_EXPIRE = 1800;

	/**
	 * Process-local entries keyed by user id, each with its store time in milliseconds; reads
	 * reuse an entry for under one second before going back to Redis. Null info can be stored too,
	 * but such an entry never satisfies a read.
	 */
	private final Map<String, RedisUserAuthInfoCache> redisCache = Collections
			.synchronizedMap(new HashMap<>());

	private IKmssUserDetailsService kmssUserDetailsService;

	/**
	 * Looked up from the Spring context by bean name on first use, then reused.
	 */
	public IKmssUserDetailsService getKmssUserDetailsService() {
		if (this.kmssUserDetailsService == null) {
			this.kmssUserDetailsService = (IKmssUserDetailsService) SpringBeanUtil
					.getBean("kmssUserDetailsService");
		}
		return this.kmssUserDetailsService;
	}

	private RedisCommands getRedisCommands() {
		return RedisCommands.getInstance();
	}

	/**
	 * json-lib settings with lenient cycle handling that leave out
	 * UserAuthInfo.EXCLUDE_PROPERTY_NAMES.
	 */
	private static final JsonConfig USER_AUTH_INFO_JSON_CONFIG;

	static {
		USER_AUTH_INFO_JSON_CONFIG = new JsonConfig();
		USER_AUTH_INFO_JSON_CONFIG
				.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		USER_AUTH_INFO_JSON_CONFIG.setExcludes(UserAuthInfo.EXCLUDE_PROPERTY_NAMES);
	}

	private ISysOrgElementService sysOrgElementService = null;

	public ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	public static KMSSUserAuthInfoCache getInstance() {
		return instance;
	}

	public final boolean set(SysOrgPerson person, UserAuthInfo info) {
		return set(person, info, FIELD_EXPIRE);
	}

	/**
	 * Writes the JSON to Redis with the given expiry and primes the local map so reads in the next
	 * second skip Redis; returns true only when this write branch ran.
	 */
	public final boolean set(SysOrgPerson person, UserAuthInfo info,
			int expire) {
		boolean suc = false;
		if (ENABLED && RedisConfig.ENABLED && isCacheUser(person)
				&& (info != null)) {
			String json = toJson(info);
			getRedisCommands().set(KEY_PREFIX + person.getFdId(),
					SerializeUtils.str2Byte(json), expire);
			saveUserAuthInfoToRedisCache(person.getFdId(), info);
			suc = true;
		}
		return suc;
	}

	public final void remove(String userId) {
		if (ENABLED && RedisConfig.ENABLED && StringUtil.isNotNull(userId)) {
			getRedisCommands().del(KEY_PREFIX + userId);
		}
	}

	/**
	 * Uses a Redis KEYS lookup on the prefix pattern, then deletes each matching key one at a
	 * time.
	 */
	public final void removeAll() {
		if (ENABLED && RedisConfig.ENABLED) {
			Set<String> keys = getRedisCommands().keys(KEY_PREFIX + "*");
			keys.forEach(key -> {
				getRedisCommands().del(key);
			});
		}
	}

	/**
	 * Jackson default typing for non-final types records class names in the JSON, so toBean must
	 * read with the same setting to restore concrete field types. A serialization failure is
	 * logged and yields null.
	 */
	private String toJson(UserAuthInfo info) {
		String string = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL);
			string = mapper.writerWithDefaultPrettyPrinter()
					.writeValueAsString(info);
		} catch (JsonProcessingException e) {
			logger.error("转换成字符串出错, info = {}", info, e);
		}
		return string;
	}

	/**
	 * Any parse failure is logged and yields null, which get passes on as a miss.
	 */
	private UserAuthInfo toBean(String json) {
		UserAuthInfo info = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL);
			info = mapper.readValue(json, UserAuthInfo.class);
		} catch (Exception e) {
			logger.error("json转换成UserAuthInfo时候出错，json = {}", json, e);
		}
		return info;
	}

	/**
	 * Serves a fresh local entry first, otherwise reads Redis and records the result, even null,
	 * in the local map; null means disabled, not cacheable or not stored.
	 */
	public final UserAuthInfo get(SysOrgPerson person) {
		// 如果Redis缓存没有启动，则利用原来的机制
		if (!ENABLED || !RedisConfig.ENABLED) {
			return null;
		}
		// 不需要缓存的人员，不使用Redis缓存授权信息
		if (!isCacheUser(person)) {
			return null;
		}
		UserAuthInfo info = getUserAuthInfoFromRedisCache(person.getFdId());
		if (info != null) {
			return info;
		}

		info = getUserAuthInfoFromRedis(person.getFdId());
		saveUserAuthInfoToRedisCache(person.getFdId(), info);
		return info;
	}

	/**
	 * Same flow as get(SysOrgPerson), keyed by the KMSSUser id and judged by its hierarchy id.
	 */
	public final UserAuthInfo get(KMSSUser kmssUser) {
		// 如果Redis缓存没有启动，则利用原来的机制
		if (!ENABLED || !RedisConfig.ENABLED) {
			return null;
		}
		// 不需要缓存的人员，不使用Redis缓存授权信息
		if (!isCacheUser(kmssUser)) {
			return null;
		}
		UserAuthInfo info = getUserAuthInfoFromRedisCache(kmssUser.getUserId());
		if (info != null) {
			return info;
		}

		info = getUserAuthInfoFromRedis(kmssUser.getUserId());
		saveUserAuthInfoToRedisCache(kmssUser.getUserId(), info);
		return info;
	}

	private void saveUserAuthInfoToRedisCache(String userId,
			UserAuthInfo info) {
		redisCache.put(userId, new RedisUserAuthInfoCache(
				System.currentTimeMillis(), info));
	}

	/**
	 * True only for a local entry younger than 1000 ms, e.g. one stored at 10,000 ms is reused at
	 * 10,999 ms and re-read from Redis at 11,000 ms.
	 */
	private boolean isNoNeedLoadFromRedis(String userId) {
		// 如果本地缺省缓存没有，或者最后更新时间超过1秒钟，则需要从Redis中读取信息
		if (!redisCache.containsKey(userId)
				|| System.currentTimeMillis() - redisCache.get(userId)
				.getLastUpdateTime() >= 1000) {
			return false;
		}

		return true;
	}

	private UserAuthInfo getUserAuthInfoFromRedisCache(String userId) {
		if (isNoNeedLoadFromRedis(userId)) {
			return redisCache.get(userId).getUserAuthInfo();
		}
		return null;
	}

	private UserAuthInfo getUserAuthInfoFromRedis(String userId) {
		byte[] userAuthBytes = getRedisCommands()
				.get(KEY_PREFIX + userId);
		// Missing or empty values count as a miss.
		if (userAuthBytes == null || userAuthBytes.length <= 0) {
			return null;
		}
		String json = SerializeUtils.byte2String(userAuthBytes);
		UserAuthInfo info = toBean(json);
		if (logger.isDebugEnabled() && info != null) {
			logger.debug(
					"从Redis中读取登录人员权限信息，userId=" + userId + "，缓存权限数量="
							+ info.getAuthRoleAliases().size());
		}
		return info;
	}

	/**
	 * 缓存用户权限信息
	 *
	 * @param person
	 *            用户
	 * @param userAuthInfo
	 *            权限信息
	 * @return 是否设置成功
	 */
	public boolean cacheUserAuthInfoIfNecessary(SysOrgPerson person,
			UserAuthInfo userAuthInfo) {
		return cacheUserAuthInfoIfNecessary(person, userAuthInfo, FIELD_EXPIRE);
	}

	/**
	 *
	 * @param person
	 *            用户
	 * @param userAuthInfo
	 *            用户权限信息
	 * @param expireTime
	 *            过期时间
	 * @return
	 */
	public boolean cacheUserAuthInfoIfNecessary(SysOrgPerson person,
			UserAuthInfo userAuthInfo, int expireTime) {
		// 如果Redis缓存没有启动，则利用原来的机制
		if (!ENABLED || !RedisConfig.ENABLED) {
			return false;
		}

		// 如果登录人员权限没有发生变化，则不需要在存入Redis缓存中
		if (!userAuthInfo.isAuthChanged()) {
			if (logger.isDebugEnabled()) {
				logger.debug("人员权限信息未发生变化，不存入Redis，userId="
						+ person.getFdId());
			}
			// Info not marked changed is never rewritten; on a passing call the flag is cleared
			// before the write, so a repeat call with the same object stops here until something
			// marks it changed again.
			return false;
		}

		// 判断人员是不是需要缓存
		if (isCacheUser(person)) {
			// 设置回未变化
			userAuthInfo.setAuthChanged(false);
			// 将登录人员权限信息放入Redis缓存中
			this.set(person, userAuthInfo, expireTime);
			if (logger.isDebugEnabled()) {
				logger.debug(
						"已保存人员权限信息，userId=" + person.getFdId() + "，缓存"
								+ (expireTime / 60) + "分钟"
								+ "，权限数量="
								+ userAuthInfo.getAuthRoleAliases().size());
			}
		}

		// Returns true once both switches are on and the info is marked changed, whether or not
		// the person qualified for caching.
		return true;
	}

	/**
	 * 判断是否开启缓存
	 * 
	 * @param person
	 * @return
	 */
	public final boolean isCacheEnabled(SysOrgPerson person) {
		// 如果Redis缓存没有启动，则利用原来的机制
		if (!ENABLED || !RedisConfig.ENABLED) {
			return false;
		}
		// 不需要缓存的人员，不使用Redis缓存授权信息
		if (!isCacheUser(person)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否开启缓存
	 * 
	 * @param kmssUser
	 * @return
	 */
	public final boolean isCacheEnabled(KMSSUser kmssUser) {
		// 如果Redis缓存没有启动，则利用原来的机制
		if (!ENABLED || !RedisConfig.ENABLED) {
			return false;
		}
		// 不需要缓存的人员，不使用Redis缓存授权信息
		if (!isCacheUser(kmssUser)) {
			return false;
		}
		return true;
	}

	/**
	 * The fixed id is accepted before any other test; otherwise null and anonymous users are
	 * refused, and the rest need SysOrganizationConfig to enable user-auth caching and list an org
	 * id found in the hierarchy id. A config that fails to build is logged and refuses caching.
	 */
	private boolean isCacheUser(KMSSUser kmssUser) {
		// 如果是超级管理员，这里暂时也走缓存授权。如果后面使用时发现错误，再做调整
		if (kmssUser != null && "1183b0b84ee4f581bba001c47a78b39d".equals(kmssUser.getUserId())) {
			return true;
		}
		// 如果是匿名用户，也不适用Redis缓存授权信息
		if (kmssUser == null || kmssUser.isAnonymous()) {
			return false;
		}
		// 如果开启了授权缓存且人员必须在指定组织架构下才能走缓存
		SysOrganizationConfig orgConfig = null;
		try {
			orgConfig = new SysOrganizationConfig();
		} catch (Exception e) {
			logger.error("获取缓存权限配置失败", e);
		}

		return orgConfig != null
				&& orgConfig.getIsUserAuthCacheEnable()
				&& isIncludeHierarchy(orgConfig.getUserAuthCacheLimitIds(),
				kmssUser.getFdHierarchyId());
	}

	/**
	 * Same rules as the KMSSUser overload, applied to the person's id, anonymous flag and
	 * hierarchy id.
	 */
	private boolean isCacheUser(SysOrgPerson person) {
		// 如果是超级管理员，这里暂时也走缓存授权。如果后面使用时发现错误，再做调整
		if (person != null && "1183b0b84ee4f581bba001c47a78b39d".equals(person.getFdId())) {
			return true;
		}
		// 如果是匿名用户，也不适用Redis缓存授权信息
		if (person == null || person.isAnonymous()) {
			return false;
		}
		// 如果开启了授权缓存且人员必须在指定组织架构下才能走缓存
		SysOrganizationConfig orgConfig = null;
		try {
			orgConfig = new SysOrganizationConfig();
		} catch (Exception e) {
			logger.error("获取缓存权限配置失败", e);
		}

		return orgConfig != null
				&& orgConfig.getIsUserAuthCacheEnable()
				&& isIncludeHierarchy(orgConfig.getUserAuthCacheLimitIds(),
						person.getFdHierarchyId());
	}

	/**
	 * Splits the ids on semicolons and matches by substring: with "a1;b2", a hierarchy id
	 * containing "b2" anywhere matches.
	 */
	private boolean isIncludeHierarchy(String orgIds, String fdHierarchyId) {
		List<SysOrgElement> orgs = null;
		for (String orgId : orgIds.split(";")) {
			if (fdHierarchyId.contains(orgId)) {
				return true;
			}
		}
		return false;
	}

	public UserAuthInfo load(SysOrgPerson person) {
		return load(person, FIELD_EXPIRE);
	}

	public UserAuthInfo load(SysOrgPerson person, int expireTime) {
		// Returns null for a missing or unavailable person and for the fixed id that isCacheUser
		// accepts outright; any exception while rebuilding, caching or publishing is logged and
		// also yields null.
		try {
			// 人员不存在、已失效或为超级管理员时不处理
			if (person == null
					|| "1183b0b84ee4f581bba001c47a78b39d".equals(
					person.getFdId()) || !person.getFdIsAvailable()) {
				if (logger.isDebugEnabled()) {
					logger.debug("人员不存在，或已失效，不处理：{}",
							person != null ? person.getFdName() : "null");
				}

				return null;
			}

			// getRawUserAuthInfo reads the freshly built snapshot without going back through this
			// cache.
			KMSSUser kmssUser = getKmssUserDetailsService().buildKMSSUser(person);
			// 获取重新构建的登录用户的权限信息
			UserAuthInfo authInfo = kmssUser.getRawUserAuthInfo();
			if (logger.isDebugEnabled()) {
				logger.debug(
						"重新计算登录人员权限信息，userId=" + person.getFdId() + "，权限数量="
								+ authInfo.getAuthRoleAliases().size());
			}
			// 将权限信息设置到Redis 缓存中去
			cacheUserAuthInfoIfNecessary(person, authInfo, expireTime);

			// The reload event is published after the Redis write and carries the new info and the
			// person.
			SpringBeanUtil.getApplicationContext()
					.publishEvent(new EKPAuthenticationReloadEvent(authInfo,
							person));

			return authInfo;
		} catch (Exception e) {
			logger.error("加载用户权限信息UserAuthInfo失败！", e);
			return null;
		}
	}

	/**
	 * Pairs a local-map entry with its store time from System.currentTimeMillis; the info may be
	 * null.
	 */
	public static class RedisUserAuthInfoCache {
		private final long lastUpdateTime;

		private final UserAuthInfo userAuthInfo;

		public RedisUserAuthInfoCache(long lastUpdateTime,
				UserAuthInfo userAuthInfo) {
			this.lastUpdateTime = lastUpdateTime;
			this.userAuthInfo = userAuthInfo;
		}

		public long getLastUpdateTime() {
			return lastUpdateTime;
		}

		public UserAuthInfo getUserAuthInfo() {
			return userAuthInfo;
		}
	}
}
