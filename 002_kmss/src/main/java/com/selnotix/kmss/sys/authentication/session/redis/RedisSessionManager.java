/*
 * Removes stale session ids from the Redis sets that index sessions by principal name.
 * clearIndexCache lists every index key under the kmssSession:index principal-name prefix and
 * reads the members of each set. It asks the Spring Session repository whether each id still
 * resolves to a session, and removes the ids that do not with one call per key. The repository is
 * fetched lazily from the Spring bean container and cached in a field that every step reads.
 */
package com.selnotix.kmss.sys.authentication.session.redis;

import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.session.FindByIndexNameSessionRepository;
import org.springframework.session.data.redis.RedisOperationsSessionRepository;

public class RedisSessionManager {
	Log logger = LogFactory.getLog(RedisSessionManager.class);
	private RedisOperationsSessionRepository repository ;
	

	
	/**
	 * Looks the bean up by name on first use; while the lookup yields null the field stays null
	 * and the next call tries again.
	 */
	public RedisOperationsSessionRepository getRepository() {
		if (repository == null){
			repository = (RedisOperationsSessionRepository) SpringBeanUtil.getBean("redisOperationsSessionRepository");
		}
		return repository;
	}



	public void clearIndexCache() {
		if (getRepository() == null || !RedisConfig.ENABLED) {
			return;
		}
		if (logger.isInfoEnabled()){
			logger.info("开始清理INDEX中过期的SessionId");
		}
		long start = System.currentTimeMillis();
		String indexPattern = getIndexPatternPrefix() + "*";
		AtomicInteger total = new AtomicInteger();
		// RedisTemplate.keys issues KEYS over the whole keyspace for this pattern; a null reply
		// makes requireNonNull throw.
		Set<Object> userKeys = Objects.requireNonNull(getRepository().getSessionRedisOperations().keys(indexPattern));

		userKeys.stream().forEach(userKey -> {
			Set<Object> sessionIds = getRepository().getSessionRedisOperations().boundSetOps(userKey).members();
			if (sessionIds != null) {
				// An id counts as stale when findById returns null for it, meaning the repository
				// holds no live session under that id.
				Object[] delSessionIds = sessionIds.stream()
						.filter(sessionId -> (getRepository().findById((String)sessionId) == null))
						.toArray();
				if (delSessionIds.length > 0) {
					if (logger.isDebugEnabled()){
						logger.debug(new StringBuilder("清理userKey:").append(userKey).append(" 下的SessionId:").append(Arrays.toString(delSessionIds)).toString());
					}
					// Counts keys touched, not ids: a set with three stale ids adds one.
					total.getAndIncrement();
					getRepository().getSessionRedisOperations().opsForSet().remove(userKey, delSessionIds);
				}
			}
		});
		if (logger.isInfoEnabled()){
			logger.info(new StringBuilder("INDEX中过期的SessionId清理完成，共执行remove：")
					.append(total)
					.append("次，耗时：")
					.append(System.currentTimeMillis() - start)
					.append("毫秒").toString());
		}
	}
	
	private String getIndexPatternPrefix() {
		return new StringBuilder("kmssSession:index:").append(FindByIndexNameSessionRepository.PRINCIPAL_NAME_INDEX_NAME).append(":").toString();
	}
}
