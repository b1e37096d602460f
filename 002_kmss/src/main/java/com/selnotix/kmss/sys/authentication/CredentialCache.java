/*
 * Keeps a Redis blacklist of credentials. set records each credential, or each element of a
 * collection, under a prefixed key whose value is the user name. get returns that name, and
 * isInvalidCredential tests whether the key exists. When RedisConfig.ENABLED is false or the
 * credential is null by StringUtil, nothing is written and lookups report null or valid. Plain
 * entries last 30 minutes, while Token entries last until the token's own expiry.
 */
package com.selnotix.kmss.sys.authentication;

import com.selnotix.kmss.sys.authentication.token.Token;
import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.sys.cache.redis.SerializeUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

/**
 * 凭据已失效证实信息缓存
 * 
 */
public class CredentialCache {

	private static final CredentialCache instance = new CredentialCache();

	/**
	 * Every Redis key is this prefix followed by the credential string.
	 */
	public static final String INVALID_KEY_PREFIX = new StringBuilder(
			"Invalid").append(CredentialCache.class.getSimpleName())
					.append(":").toString();

	/**
	 * Stored when no user name is given; get treats an empty value as no information and returns
	 * null.
	 */
	private static final byte[] BLANK_VALUE = new byte[0];

	/**
	 * In seconds: 30 minutes.
	 */
	private static final int DEFAULT_EXPIRE = 30 * 60;

	private static final JsonConfig JSON_CONFIG;
	static {
		JSON_CONFIG = new JsonConfig();
		JSON_CONFIG.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
	}

	private CredentialCache() {
	}

	private RedisCommands getRedisCommands() {
		return RedisCommands.getInstance();
	}

	public final static CredentialCache getInstance() {
		return instance;
	}

	private void doSet(String credential, String username) {
		doSet(credential, username, DEFAULT_EXPIRE);
	}

	private void doSet(String credential, String username, int expire) {
		if (RedisConfig.ENABLED && StringUtil.isNotNull(credential)) {
			// getBytes without a charset uses the platform default encoding.
			byte[] v = StringUtil.isNull(username) ? BLANK_VALUE : username.getBytes();
			getRedisCommands().set(
					new StringBuilder(INVALID_KEY_PREFIX)
							.append(credential).toString(),
					v, expire);
		}
	}

	private void doSet(Token t, String username) {
		// Expired tokens are not recorded at all.
		if (!t.isExpired()) {
			// Remaining lifetime in whole seconds; for example, a token expiring 90,500 ms from
			// now gets 90, with the fraction truncated.
			int expire = (int) (
					(t.getExpireTime() - System.currentTimeMillis()) / 1000);

			// Keyed by the token's string form, the same form String.valueOf gives the credential
			// during lookups.
			String item = String.valueOf(t);
			doSet(item, username, expire);
		}
	}

	public final void set(Object obj, String username) {
		if (!RedisConfig.ENABLED) {
			return;
		}
		if (obj == null) {
			return;
		}
		if (obj instanceof Collection) {
			Collection col = Collection.class.cast(obj);
			if (col.isEmpty()) {
				return;
			}
			String item = null;
			// Each element is handled separately: tokens keep their own expiry, and other values
			// use their string form with the default expiry.
			for (Iterator it = col.iterator(); it.hasNext();) {
				Object tmp = it.next();
				Token t = null;
				if (tmp instanceof Token) {
					t = (Token) tmp;
					doSet(t, username);
				} else {
					item = String.valueOf(tmp);
					doSet(item, username);
				}
			}
		} else {
			if (obj instanceof Token) {
				Token t = (Token) obj;
				doSet(t, username);
			} else {
				String item = String.valueOf(obj);
				doSet(item, username);
			}
		}
	}

	public final String get(String credential) {
		String info = null;
		if (RedisConfig.ENABLED) {
			if (StringUtil.isNotNull(credential)) {
				byte[] hget = getRedisCommands().get(
						new StringBuilder(
								INVALID_KEY_PREFIX)
										.append(credential).toString());

				if (hget != null && hget.length > 0) {
					info = SerializeUtils.byte2String(hget);
				}
			}
		}
		return info;
	}

	public final boolean isInvalidCredential(String credential) {
		boolean invalid = false;
		if (RedisConfig.ENABLED) {
			if (StringUtil.isNotNull(credential)) {
				invalid = getRedisCommands().exists(
						new StringBuilder(
								INVALID_KEY_PREFIX)
										.append(credential).toString());

			}
		}
		return invalid;
	}

}
