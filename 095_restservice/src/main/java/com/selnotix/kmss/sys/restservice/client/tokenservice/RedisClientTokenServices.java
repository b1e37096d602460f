/*
 * Stores OAuth2 client access tokens in Redis so they can be shared outside a single process. Each
 * token lives in a hash under NAMESPACE plus the generated client key: field clazz holds the
 * concrete class name and field instance holds the Jackson JSON form. The key gets a TTL, so Redis
 * drops it before the token expires. Reading loads the named class, caching it in classCache, and
 * deserialises the JSON into it. When RedisConfig.ENABLED is false, each method only logs a
 * warning, and reads return null. Serialisation and class-loading errors are logged rather than
 * thrown.
 */
package com.selnotix.kmss.sys.restservice.client.tokenservice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.oauth2.client.token.ClientKeyGenerator;
import org.springframework.security.oauth2.client.token.ClientTokenServices;
import org.springframework.security.oauth2.client.token.DefaultClientKeyGenerator;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.util.ClassUtils;

public class RedisClientTokenServices implements ClientTokenServices {

	private static final Log logger = LogFactory.getLog(RedisClientTokenServices.class);

	private ClientKeyGenerator  keyGenerator = new DefaultClientKeyGenerator();
	/**
	 * Prefix that keeps these hash keys apart from other data in the same Redis. For example,
	 * client key abc becomes RedisClientOAuth2TokenServices:abc.
	 */
	private static final String NAMESPACE = "RedisClientOAuth2TokenServices:";
	/**
	 * The commands object is fetched again on each call rather than held in a field.
	 */
	private RedisCommands getRedisCommands(){
		return RedisCommands.getInstance();
	}

	public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

	private ObjectMapper objectMapper = new ObjectMapper(); // thread-safe

	/**
	 * Maps class names to loaded classes. Both save and get fill it, so repeated reads skip
	 * ClassUtils.forName.
	 */
	private Map<String,Class<OAuth2AccessToken>> classCache = new ConcurrentHashMap<>();

	private static final String ATTRIBUTE_CLAZZ = "clazz";
	private static final String ATTRIBUTE_INSTANCE = "instance";
	private int expireDelta = 10;

	public void setExpireDelta(int expireDelta){
		// The sign is dropped, so -5 and 5 both give a 5-second margin. This keeps the TTL below
		// expiresIn.
		this.expireDelta = Math.abs(expireDelta);
	}
	@Override
	public OAuth2AccessToken getAccessToken(OAuth2ProtectedResourceDetails resource, Authentication authentication) {
		if (!RedisConfig.ENABLED) {
			logger.warn("Redis is disabled, this interface always return null, you should choose another ClientTokenServices implementation.");
			return null;
		}
		String extractKey = keyGenerator.extractKey(resource, authentication);
		if(extractKey != null){
			// The two fields are read with separate HGET calls. Both must be present; otherwise
			// the method returns null.
			byte[] bClazz = getRedisCommands().hget(new StringBuilder(NAMESPACE).append(extractKey).toString() , ATTRIBUTE_CLAZZ);
			byte[] bInstance = getRedisCommands().hget(new StringBuilder(NAMESPACE).append(extractKey).toString() , ATTRIBUTE_INSTANCE);
			if(bClazz != null && bInstance != null){
				String clazz = new String(bClazz,DEFAULT_CHARSET);
				try{
					Class<OAuth2AccessToken> loadClass;
					if(classCache.containsKey(clazz)){
						loadClass = classCache.get(clazz);
					}else{
						// Raw cast: the class named in Redis is taken to be an OAuth2AccessToken
						// type. It is loaded through the default class loader.
						loadClass = (Class)ClassUtils.forName(clazz, ClassUtils.getDefaultClassLoader());
						classCache.put(clazz, loadClass);
					}
					ObjectReader readerFor = objectMapper.readerFor(loadClass);
					// Jackson builds the token from the stored JSON bytes using the concrete class
					// rather than the interface.
					OAuth2AccessToken readValue = readerFor.readValue(bInstance);
					return readValue;
				}catch(ClassNotFoundException | LinkageError  e){
					logger.error(e);
					return null;
				}catch(JsonProcessingException e){
					logger.error(e);
					return null;
				}catch (IOException e) {
					logger.error(e);
					return null;
				}
			}
			return null;
		}
		return null;
	}

    @Override
	public void saveAccessToken(OAuth2ProtectedResourceDetails resource, Authentication authentication,
			OAuth2AccessToken accessToken) {
		if (!RedisConfig.ENABLED) {
			logger.warn("Redis is disabled, this interface is usless, you should choose another ClientTokenServices implementation.");
			return;
		}
		String extractKey = keyGenerator.extractKey(resource, authentication);
		if(extractKey != null && accessToken != null){
			// Unwraps an AOP proxy, so the stored class name and the JSON writer both use the real
			// token class.
			Class<OAuth2AccessToken> clz = (Class<OAuth2AccessToken>)AopUtils.getTargetClass(accessToken);
			ObjectWriter writerFor = objectMapper.writerFor(clz);
			try{
				byte[] instance = writerFor.writeValueAsBytes(accessToken);
				String clazz = clz.getName();
				String key = new StringBuilder(NAMESPACE).append(extractKey).toString();
				// With expireDelta 10, a token with expiresIn 3600 is stored with a TTL of 3590
				// seconds. A token with expiresIn of 10 or less is not written at all.
				if(accessToken.getExpiresIn() > 0 && accessToken.getExpiresIn() - expireDelta > 0){
					getRedisCommands().hset(key, ATTRIBUTE_CLAZZ, clazz.getBytes(DEFAULT_CHARSET));
					getRedisCommands().hset(key, ATTRIBUTE_INSTANCE, instance);
					// Redis EXPIRE takes seconds. It is set after both fields, since HSET creates
					// the key and the TTL must apply to it. The TTL is expiresIn less
					// expireDelta, so tokens leave the cache before they expire.
					getRedisCommands().expire(key, accessToken.getExpiresIn() - expireDelta);
					// The class is recorded only after both fields are written, so a later get in
					// this process can skip loading the class.
					if(! classCache.containsKey(clazz)){
						classCache.put(clazz, clz);
					}
				}

			}catch(JsonProcessingException e){
				logger.error(e);
			}catch(LinkageError e){
				logger.error(e);
			}
		}
	}

    @Override
	public void removeAccessToken(OAuth2ProtectedResourceDetails resource, Authentication authentication) {
		if (!RedisConfig.ENABLED) {
			logger.warn("Redis is disabled, this interface is usless, you should choose another ClientTokenServices implementation.");
			return;
		}
		String extractKey = keyGenerator.extractKey(resource, authentication);
		if(extractKey != null){
			// Deletes the whole hash, removing both fields at once.
			getRedisCommands().del(new StringBuilder(NAMESPACE).append(extractKey).toString());
		}
	}




}
