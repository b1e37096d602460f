/*
 * Caches message dictionaries per module, keyed by URL prefix. On a miss, the cache loader calls
 * SysProfileI18nConfigUtil.getMessageByModule, which returns a map from locale string to a
 * key-to-message map. getStringByModule picks the dictionary for the requested locale and falls
 * back to, or merges in, the default language's dictionary; getString reads one key from that
 * result. The remove methods drop entries, so the next lookup reloads them through the loader.
 */
package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 资源工具类
 */
public class ResourceBundle {

	private final static Log logger = LogFactory
			.getLog(ResourceBundle.class);

	private static ResourceBundle instance = null;

	private KmssCache cache;

	private ResourceBundle() {
		CacheConfig config = CacheConfig.get(ResourceBundle.class);
		config.autoNewTransaction = false;
		config.returnNullWhenLoading = false;
		config.setCacheLoader(new CacheLoader() {
			public Object load(String urlPrefix) throws Exception {
				return initResource(urlPrefix);
			}
		});

		// 默认200
		String kmssConfigString = ResourceUtil
				.getKmssConfigString("cache.ehcache.resourcebundle.maxelem");
		// An unparsable or negative setting falls back to 200; zero is accepted as given.
		int max = 200;
		if (StringUtil.isNotNull(kmssConfigString)) {
			try {
				max = Integer.parseInt(kmssConfigString);
				if (max < 0) {
					max = 200;
				}
			} catch (Exception e) {
				// ignore
			}
		}
		if (logger.isInfoEnabled()) {
			logger.info("资源文件缓存配置,maxElementsInMemory=" + max);
		}
		config.maxElementsInMemory = max;
		cache = new KmssCache(ResourceBundle.class);
	}

	/**
	 * Lazily creates the single shared instance on the first call; later calls return it.
	 */
	synchronized public static ResourceBundle getInstance() {
		if (instance == null) {
			synchronized (ResourceBundle.class) {
				if (instance == null) {
					instance = new ResourceBundle();
				}
			}
		}
		return instance;
	}

	private Map<String, Map<String, String>> initResource(String urlPrefix) {
		if (logger.isDebugEnabled()) {
			logger.debug("initResource***正在获取的【" + urlPrefix + "】资源信息。");
		}
		return SysProfileI18nConfigUtil.getMessageByModule(urlPrefix);
	}

	public String getString(String urlPrefix, String key) {
		// Two-argument form always asks for Simplified Chinese.
		return getString(urlPrefix, key, Locale.CHINA);
	}

	/**
	 * 获取模块在指定语言下的资源
	 * 
	 * @param urlPrefix
	 * @param locale
	 * @return
	 */
	public Map<String, String> getStringByModule(String urlPrefix, Locale locale) {
		Map<String, Map<String, String>> moduleMap = (Map<String, Map<String, String>>) cache
				.get(urlPrefix);
		// A module with no loaded map, or an empty one, yields null.
		if (moduleMap != null && !moduleMap.isEmpty()) {
			String localeString = getLocaleString(locale);
			Map<String, String> message = null;
			if (StringUtil.isNotNull(localeString)
					&& moduleMap.containsKey(localeString)) {
				message = moduleMap.get(localeString);
			}
			// 取默认语言字典
			Locale defLocale = SysProfileI18nConfigUtil.getDefLocale();
			Map<String, String> defMessage = null;
			localeString = getLocaleString(defLocale);
			if (moduleMap.containsKey(localeString)) {
				defMessage = moduleMap
						.get(localeString);
			}

			boolean isNull = false;
			// If the requested dictionary is missing or empty and the locale is not zh_CN, the
			// default dictionary is returned unmerged. For zh_CN, message stays null, and null is
			// returned even when a default dictionary exists.
			if (message == null || message.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("没有找到模块[" + urlPrefix + "]中语言[" + localeString
							+ "]的资源信息，将自动查询“简体中文”的资源信息。");
				}
				// 没有找到对应语言，并且语言不是简体中文，那么取默认字典
				if (!Locale.CHINA.equals(locale)) {
					message = defMessage;
					isNull = true;
				}
			}

			// 语言不是默认语言，那么结合默认语言字典
			if (!isNull && message != null && defMessage != null
					&& !defLocale.equals(locale)) {
				for (String key : defMessage.keySet()) {
					if (!message.containsKey(key)) {
						message.put(key, defMessage.get(key));
					}
				}
			}

			return message;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("没有找到模块[" + urlPrefix + "]的任何资源信息。");
		}
		return null;
	}

	public String getString(String urlPrefix, String key, Locale locale) {
		Map<String, String> message = getStringByModule(urlPrefix, locale);
		if (message != null && !message.isEmpty()) {
			if (message.containsKey(key)) {
				return message.get(key);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("没有找到模块[" + urlPrefix + "]中KEY[" + key + "]的任何资源信息。");
		}
		return null;
	}

	private String getLocaleString(Locale locale) {
		// A null locale is treated as China; the "language_country" form, e.g. "zh_CN", is looked
		// up in the full language map, and an unmapped locale yields null, so no requested
		// dictionary is found.
		if (locale == null) {
			locale = Locale.CHINA;
		}
		Map<?, ?> langMap = SysProfileI18nConfigUtil.getFullLangMap();
		return (String) langMap.get(locale.getLanguage() + "_" + locale.getCountry());
	}

	public void removeCache(String urlPrefix) {
		cache.remove(urlPrefix);
	}

	public void removeLocalCache(String urlPrefix) {
		cache.remove(urlPrefix, true);
	}

	public void removeCacheAll() {
		// Empties every module, and each module reloads through the cache loader on its next
		// lookup.
		cache.clear();
	}
}
