/*
 * Checks that a module's settings cache is held in Redis once cache.redis.enabled is set. The test
 * turns the Redis settings on in the loaded configuration before the server starts and clears the
 * settings cache. It then watches the Redis hash named after BaseAppConfig: the
 * PasswordSecurityConfig entry appears on first read, and a value written straight through
 * KmssCache is what the next read returns. Finally, BaseAppconfigCache.update brings back the
 * database value.
 */
package com.selnotix.kmss.sys.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.OwnProgram;
import com.selnotix.kmss.util.ResourceUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import redis.clients.jedis.Jedis;

/**
 * With cache.redis.enabled, the caches of cluster type (the settings cache of every module, loaded
 * by its CacheLoader) live in Redis, where every server reads them.
 */
@Category(OwnProgram.class)
public class RedisCacheTest {

	@Test
	public void settingsCacheLivesInRedis() throws Exception {
		// The settings are read once before the reflective access. The Redis keys are overwritten
		// before KmssServer.start(), so the started server runs with Redis on.
		ResourceUtil.getKmssConfigString("cache.redis.host");
		Field field = ResourceUtil.class.getDeclaredField("kmssConfig");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(null);
		settings.setProperty("cache.redis.enabled", "true");
		settings.setProperty("cache.redis.host", "127.0.0.1:6379");
		KmssServer.start();
		String cache = BaseAppConfig.class.getName(), entry = PasswordSecurityConfig.class.getName();
		// Cleared so the first assertion can expect the entry to be absent from the hash.
		BaseAppconfigCache.clear();
		try (java.sql.Connection lock = KmssServer.loginSettingsLock(); Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			assertFalse(jedis.hexists(cache, entry));
			String enabled = new PasswordSecurityConfig().getKmssVerifycodeEnabled();
			assertTrue(jedis.hexists(cache, entry));
			// what another server put in Redis is what this one reads
			Map<String, String> data = new HashMap<>(new PasswordSecurityConfig().getDataMap());
			// The nanoTime suffix makes the marker differ from the value read from the database.
			String mark = "r" + System.nanoTime();
			data.put("kmssVerifycodeEnabled", mark);
			new KmssCache(BaseAppConfig.class).put(entry, data);
			assertEquals(mark, new PasswordSecurityConfig().getKmssVerifycodeEnabled());
			// a saved setting reloads the entry from the database
			BaseAppconfigCache.update(entry);
			// The reload may land later, so this polls up to 20 times, 100 ms apart (about 2
			// seconds), before the final check.
			for (int i = 0; i < 20 && !enabled.equals(new PasswordSecurityConfig().getKmssVerifycodeEnabled()); i++) {
				Thread.sleep(100);
			}
			assertEquals(enabled, new PasswordSecurityConfig().getKmssVerifycodeEnabled());
			assertTrue(jedis.hexists(cache, entry));
		}
	}
}
