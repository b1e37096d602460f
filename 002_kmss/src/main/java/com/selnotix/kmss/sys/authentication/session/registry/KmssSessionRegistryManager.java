/*
 * Implements the session registry by forwarding every call to a delegate registry chosen once,
 * when afterPropertiesSet runs. If no delegate was injected, the choice depends on three things:
 * the session.manage.enabled setting, the cluster flag and the Redis flag. The result is a
 * do-nothing registry, a local registry or a Redis-based one. The Redis choice uses the Spring
 * Session variant when userSpringSession is set and hands it the application context. So
 * setUserSpringSession and setApplicationContext must run before afterPropertiesSet. Each
 * forwarded call goes through getDelegate, which swaps in the do-nothing registry while the
 * delegate reports itself disabled.
 */
package com.selnotix.kmss.sys.authentication.session.registry;

import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

/**
 * 集群模式下将进行register或update  sessionInformation到redis上以实现多端登录限制
 */
public class KmssSessionRegistryManager
		implements KmssSessionRegistry, InitializingBean, ApplicationContextAware {

	private final Logger logger = LoggerFactory.getLogger(KmssSessionRegistryManager.class);

	// 委托对象
	private KmssSessionRegistry delegate;

	/**
	 * Shared by two paths: it is the configured delegate when management is off or Redis is
	 * missing in a cluster, and it is the fallback getDelegate returns for a disabled delegate.
	 */
	private final KmssSessionRegistry nullRegistry = new KmssNullSessionRegistryImpl();

	/**
	 * Read only in chooseRedisSessionRegistryImpl, so it matters only if set before
	 * afterPropertiesSet.
	 */
	private boolean userSpringSession = false;

	private ApplicationContext applicationContext;

	public KmssSessionRegistryManager() {
		super();
	}

	/**
	 * 是否使用spring-session
	 * @param userSpringSession the userSpringSession to set
	 */
	public void setUserSpringSession(boolean userSpringSession) {
		this.userSpringSession = userSpringSession;
	}

	public void setDelegate(KmssSessionRegistry delegate) {
		this.delegate = delegate;
	}

	@Override
	public List<Object> getAllPrincipals() {
		return getDelegate().getAllPrincipals();
	}

	@Override
	public List<SessionInformation> getAllSessions(Object principal,boolean includeExpiredSessions) {
		return getDelegate().getAllSessions(principal,includeExpiredSessions);
	}

	@Override
	public SessionInformation getSessionInformation(String sessionId) {
		return getDelegate().getSessionInformation(sessionId);
	}

	@Override
	public void refreshLastRequest(String sessionId) {
		getDelegate().refreshLastRequest(sessionId);
	}

	@Override
	public void registerNewSession(String sessionId, Object principal) throws SessionAuthenticationException{
		getDelegate().registerNewSession(sessionId, principal);
	}

	@Override
	public void removeSessionInformation(String sessionId) {
		getDelegate().removeSessionInformation(sessionId);
	}
	@Override
	public void onApplicationEvent(SessionDestroyedEvent event) {
		getDelegate().onApplicationEvent(event);
	}

	@Override
	public void saveOrUpdateSessionInfo(String sessionId, SessionInformation info) {
		getDelegate().saveOrUpdateSessionInfo(sessionId, info);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// An injected delegate is kept as it is, and none of the configuration checks below run.
		if(this.delegate == null) {
			// Boolean.parseBoolean returns false for null or any text but "true" in any case, so a
			// missing key turns session management off.
			String string = ResourceUtil.getKmssConfigString("session.manage.enabled");
			boolean smEnabled = Boolean.parseBoolean(string);
			boolean clusterEnabled = SysClusterConstants.CLUSTER_ENABLED;
			if(smEnabled) {
				if(clusterEnabled) {
					if(RedisConfig.ENABLED) {
						if(logger.isInfoEnabled()) {
							logger.info("Detected that cluster and redis are enabled, session registry will be redis based.");
						}
						delegate = chooseRedisSessionRegistryImpl();
					}
					else {
						if(logger.isWarnEnabled()) {
							logger.warn("EKP cluster enabled but redis disabled, session registry will do nothing.");
						}
						// In a cluster without Redis, local tracking is not used; the registry
						// does nothing instead.
						delegate = nullRegistry;
					}
				}
				else {
					if(RedisConfig.ENABLED) {
						if(logger.isInfoEnabled()) {
							logger.info("Detected that cluster and redis are enabled, session registry will be redis based.");
						}
						delegate = chooseRedisSessionRegistryImpl();
					}
					else {
						if(logger.isInfoEnabled()) {
							logger.info("Detected that redis is disabled, session registry will be local based.");
						}
						// local
						delegate = new KmssLocalSessionRegistryImpl();
					}
				}
			}
			else {
				if(logger.isInfoEnabled()) {
					logger.info("Session management function is disabled,  session registry will do nothing.");
				}
				delegate = nullRegistry;
			}
		}
	}

	@Override
	public boolean isEnabled() {
		// Reads the delegate's flag directly, unlike the forwarded calls, which go through
		// getDelegate.
		return delegate.isEnabled();
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	private KmssSessionRegistry getDelegate() {
		// Checked on every call, so forwarding follows the delegate's current isEnabled value
		// rather than the state at startup.
		if(!delegate.isEnabled()) {
			return nullRegistry;
		}

		return delegate;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private KmssSessionRegistry chooseRedisSessionRegistryImpl() {
		if(this.userSpringSession) {
			KmssRedisBaseSessionRegistrySpringSessionImpl tmp = new KmssRedisBaseSessionRegistrySpringSessionImpl();
			// Only the Spring Session variant receives the application context, and it gets it
			// before its own afterPropertiesSet runs.
			tmp.setApplicationContext(this.applicationContext);
			tmp.afterPropertiesSet();
			if(logger.isInfoEnabled()) {
				logger.info("Use KmssRedisBaseSessionRegistrySpringSessionImpl");
			}
			return tmp;
		}
		else {
			KmssRedisBaseSessionRegistryImpl tmp = new KmssRedisBaseSessionRegistryImpl();
			tmp.afterPropertiesSet();
			if(logger.isInfoEnabled()) {
				logger.info("Use KmssRedisBaseSessionRegistryImpl");
			}
			return tmp;
		}
	}
}
