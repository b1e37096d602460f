/*
 * Keeps OAuth2 client access tokens in a process-local map, keyed by the client key generator, and
 * evicts each token shortly before it expires. Saving a token puts it in the map and schedules a
 * DelayItem in a DelayQueue. A background cleaner blocks on that queue and removes the map entry
 * once the item's delay has run out. The cleaner is started by the constructor on a single daemon
 * thread, so each instance keeps one cleaner running for its whole lifetime.
 */
package com.selnotix.kmss.sys.restservice.client.tokenservice;

import com.selnotix.kmss.common.exception.KmssRuntimeException;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.oauth2.client.token.ClientKeyGenerator;
import org.springframework.security.oauth2.client.token.ClientTokenServices;
import org.springframework.security.oauth2.client.token.DefaultClientKeyGenerator;
import org.springframework.security.oauth2.common.OAuth2AccessToken;

public class InMemoryClientTokenServices implements ClientTokenServices {

	/**
	 * Queue entry whose deadline is its creation time plus expireIn seconds. DelayQueue releases
	 * it only after that deadline has passed.
	 */
	private static class DelayItem implements Delayed {
		private final Integer expireIn;
		private final String key;

		public Integer getExpireIn() {
			return expireIn;
		}

		public String getKey() {
			return key;
		}

        private final Date start;

        public DelayItem(Integer expireIn, String key) {
            this.start = new Date();
            this.expireIn = expireIn;
            this.key = key;
        }

        @Override
        public int compareTo(Delayed o) {
            DelayItem other = (DelayItem)o;
            // Orders items by absolute deadline in milliseconds. An item created at time t with
            // expireIn 3590 gets t + 3590000, so the soonest-expiring key is at the head of the
            // queue.
            return Long.compare(start.getTime() + expireIn * 1000L, other.start.getTime() + other.expireIn * 1000L);
        }

        @Override
        public long getDelay(TimeUnit unit) {
            long start = this.start.getTime();
            long now = System.currentTimeMillis();
            // Remaining time is expireIn seconds minus the time already elapsed. It reaches zero
            // or goes negative at the deadline, which is when take() hands the item out.
            return unit.convert(expireIn * 1000 - (now - start), TimeUnit.MILLISECONDS);
        }

        @Override
		public String toString() {
			return new StringBuilder("[").append(key).append(", ").append(expireIn).append("]").toString();
		}

	}

	private static final Log logger = LogFactory.getLog(InMemoryClientTokenServices.class);
	private ClientKeyGenerator keyGenerator = new DefaultClientKeyGenerator();
	private ConcurrentHashMap<String,OAuth2AccessToken> cache = new ConcurrentHashMap<>();
	private final DelayQueue<DelayItem> queue = new DelayQueue<>();
	private final ClientTokenCleaner cleaner;
	private final ExecutorService scheduledExecutorService ;
	/**
	 * Seconds cut from each token's lifetime, so the cached copy is evicted before its stated
	 * expiry.
	 */
	private int expireDelta = 10;

	public InMemoryClientTokenServices(){
		this.cleaner = new ClientTokenCleaner("InMemoryClientTokenService-Cleaner",this);

		this.scheduledExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory(){
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				// The thread is a daemon, so the blocked cleaner does not keep the JVM from
				// exiting.
				t.setDaemon(true);
				return t;
			}
		});
		// The cleaner is a Thread subclass but is submitted as a Runnable. Its run() therefore
		// executes on the executor's daemon thread, not on a thread of its own.
		this.scheduledExecutorService.submit(this.cleaner);
	}

	@Override
	public OAuth2AccessToken getAccessToken(OAuth2ProtectedResourceDetails resource, Authentication authentication) {
		String extractKey = keyGenerator.extractKey(resource, authentication);
		if(extractKey != null){
			// Returns null if nothing is cached for the key or if the cleaner has already evicted
			// it.
			return cache.get(extractKey);
		}
		return null;
	}


	@Override
	public void saveAccessToken(OAuth2ProtectedResourceDetails resource, Authentication authentication,
			OAuth2AccessToken accessToken) {
		String extractKey = keyGenerator.extractKey(resource, authentication);
		if(extractKey != null && accessToken != null){
			// With expiresIn 3600 and expireDelta 10, exp is 3590 and eviction is scheduled 3590
			// seconds later. A token with expiresIn of 10 or less gives exp of 0 or less and is
			// not stored.
			int exp = accessToken.getExpiresIn() - expireDelta;
			if(exp > 0){
			    cache.put(extractKey,accessToken);
			    // Removing any earlier item for this key first keeps one pending item per key.
			    // Without this, an old item could fire and evict the token just saved too early.
			    queue.removeIf(item -> extractKey.equals(item.getKey()));
			    queue.put(new DelayItem(exp,extractKey));
			}
		}
	}

	@Override
	public void removeAccessToken(OAuth2ProtectedResourceDetails resource, Authentication authentication) {
		String extractKey = keyGenerator.extractKey(resource, authentication);
		if(extractKey != null){
			// Only the map entry is removed. A pending queue item for the key later finds nothing
			// and removes nothing.
			cache.remove(extractKey);
		}
	}

	private static class ClientTokenCleaner extends Thread {
		private final InMemoryClientTokenServices service;

		ClientTokenCleaner(String name,InMemoryClientTokenServices service) {
			super(name);
			this.service = service;
		}

		@Override
		public void run() {
			DelayItem take ;
			String key;
			OAuth2AccessToken removedToken;
			try {
				for(;;){
					// Blocks until the head item's delay has run out.
					take = service.queue.take();
					key = take.getKey();
					// The result may be null if the entry was already removed through
					// removeAccessToken.
					removedToken = service.cache.remove(key);
					if (logger.isInfoEnabled()) {
						logger.info(new StringBuilder("Remove a expired token: [").append(key).append(", ").append(removedToken).toString());
					}
				}
			} catch (InterruptedException e) {
				// An interrupt ends the loop. After that, no further tokens are evicted.
				logger.error(e);
				throw new KmssRuntimeException(e);

			}
		}
	}



}
