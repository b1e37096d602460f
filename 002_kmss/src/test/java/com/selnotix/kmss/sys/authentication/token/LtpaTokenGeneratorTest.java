/*
 * Checks that a token made for a user name by one generator is read back, with the same name and
 * expiry, by another generator built from the same key, and is refused under another key or after
 * one bit of it changes.
 */
package com.selnotix.kmss.sys.authentication.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Base64;
import java.util.Properties;

import org.junit.Test;

public class LtpaTokenGeneratorTest {

	/**
	 * Each call builds a new generator, so a token read back shows that the key alone is enough,
	 * not state left in a generator.
	 */
	private LtpaTokenGenerator generator(String key) throws Exception {
		LtpaTokenGenerator generator = new LtpaTokenGenerator();
		Properties prop = new Properties();
		prop.setProperty(LtpaTokenGenerator.SECURITY_KEY, key);
		generator.init(prop);
		return generator;
	}

	@Test
	public void tokenOfUserIsReadBackOnlyWithTheSameKey() throws Exception {
		String key = LtpaTokenGenerator.generateKey();
		Token token = generator(key).generateTokenByUserName("CN=test01/O=world");
		assertNotNull(token);

		Token read = generator(key).generateTokenByTokenString(token.getTokenString());
		assertNotNull(read);
		assertEquals("CN=test01/O=world", read.getUsername());
		assertFalse(read.isExpired());
		assertEquals(token.getExpireTime(), read.getExpireTime());

		// another domain's key, or a changed user name, fails the digest
		assertNull(generator(LtpaTokenGenerator.generateKey())
				.generateTokenByTokenString(token.getTokenString()));
		byte[] raw = Base64.getDecoder().decode(token.getTokenString());
		// Flips the lowest bit of one decoded byte and re-encodes it, so the token differs only
		// there.
		raw[20] ^= 1;
		assertNull(generator(key).generateTokenByTokenString(
				Base64.getEncoder().encodeToString(raw)));
	}

}
