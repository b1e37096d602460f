/*
 * Lists the system's modules and supported languages for editing i18n message resources, and reads
 * each module's messages either from override property files under a configured resource directory
 * or from classpath resource bundles. Module data from SysConfigs and the parsed language setting
 * are cached in static fields on first use: getModuleListInfo feeds the path list, the module list
 * and the module map, and getSupportedLangs feeds the full-language map. getMessageByModule takes
 * the override route when the module's default override file exists and the bundle route
 * otherwise; both return maps keyed by "code:label", and the override route adds a "differ" entry.
 * initAllMessage compares MD5 digests of bundle contents with stored JSON to decide which modules
 * to re-read.
 */
package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.profile.model.SysProfileI18nConfig;
import com.selnotix.kmss.sys.profile.service.ISysProfileI18nConfigService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ModuleComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 语言配置工具类
 */
public class SysProfileI18nConfigUtil {

	private static final Log logger = LogFactory
			.getLog(SysProfileI18nConfigUtil.class);

	/**
	 * Filled on the first call to the getter below by a Spring lookup of the bean named
	 * "sysProfileI18nConfigService", then reused.
	 */
	private static ISysProfileI18nConfigService sysProfileI18nConfigService;

	public static ISysProfileI18nConfigService getSysProfileI18nConfigService() {
		if (sysProfileI18nConfigService == null) {
			sysProfileI18nConfigService = (ISysProfileI18nConfigService) SpringBeanUtil
					.getBean("sysProfileI18nConfigService");
		}
		return sysProfileI18nConfigService;
	}

	/**
	 * 默认主资源前缀名
	 */
	public static final String APPLICATION_RESOURCE_NAME = "ApplicationResources";

	/**
	 * 根目录
	 */
	public static final File baseFile = new File(ResourceUtil
			.getKmssConfigString("kmss.resource.path"));
	/**
	 * 模块信息缓存属性 （仅含 url前缀、名称）
	 */
	private static List<Map<String, String>> moduleListInfo = null;

	/**
	 * 模块URL前缀
	 */
	private static List<String> modulePathList = null;
	/**
	 * 模块信息
	 */
	private static Map<String, String> moduleInfo = null;

	/**
	 * 支持语言列表
	 */
	private static LinkedHashMap<String, String> langMap = null;

	/**
	 * 语言key与全称的映射
	 */
	private static Map<String, String> fullLangMap = null;

	/**
	 * Built once from getModuleListInfo and kept in the same sorted order, so the core entry
	 * appears as "/"; getFileForUrlPrefix uses this list to decide whether a missing directory may
	 * be created.
	 */
	public static synchronized List<String> getModulePathList() {
		if (modulePathList == null) {
			modulePathList = new ArrayList<String>();
			for (Map<String, String> map : getModuleListInfo()) {
				modulePathList.add(map.get("urlPrefix"));
			}
		}
		return modulePathList;
	}

	/**
	 * 获取模块列表
	 * 
	 * @return 模块列表实体
	 *         [{"name":name,"urlPrefix":url_prefix}]
	 */
	public static List<Map<String, String>> getModuleList() {
		// Passing false skips the download and the change filter, so every module is returned.
		return getModuleList(false);
	}

	/**
	 * With isReset true, first asks the service to download module files (a failure is only logged
	 * and listing goes on), then keeps only modules reported by getChangedModuleList. Each call
	 * builds fresh maps, so callers may change the result without touching the cache.
	 */
	public static List<Map<String, String>> getModuleList(boolean isReset) {
		List<Map<String, String>> moduleList = new ArrayList<Map<String, String>>();
		List<String> changedModuleList = null;
		if (isReset) {
			try{
			// 从OSS下载各模块文件
				getSysProfileI18nConfigService().downloadFile();
			}catch(Exception e){
				logger.error("从OSS下载文件异常", e);
			}
			changedModuleList = getChangedModuleList();
		}
		// 返回的数据结构为：[{"name":"","urlPrefix":""}]
		for (Map<String, String> map : getModuleListInfo()) {
			// changedModuleList is null only when isReset is false, and the short-circuit then
			// skips the contains call.
			if (isReset && !changedModuleList.contains(map.get("urlPrefix"))) {
				continue;
			}
			Map<String, String> module = new ConcurrentHashMap<String, String>(
					200);
			module.put("urlPrefix", map.get("urlPrefix"));
			// The stored name is a message key, "CORE" or a raw urlPrefix; when lookup yields
			// nothing, the stored value itself is shown.
			String name = ResourceUtil.getString(map.get("name"));
			if (StringUtil.isNull(name)) {
				name = map.get("name");
			}
			module.put("name", name);
			moduleList.add(module);
		}
		return moduleList;
	}

	/**
	 * A module counts as changed when any map the service returns for it holds a non-empty
	 * "differ" entry; the break adds each urlPrefix at most once. An exception ends the scan and
	 * returns the modules found so far.
	 */
	public static List<String> getChangedModuleList() {
		List<String> changedModuleList = new ArrayList<String>();
		try {
			for (Map<String, String> map : getModuleListInfo()) {
				String urlPrefix = map.get("urlPrefix");
				Map<String, Map<String, Map<String, String>>> modelMap = getSysProfileI18nConfigService()
						.getMessageByModule(urlPrefix);
				for (String key : modelMap.keySet()) {
					if (modelMap.get(key).containsKey("differ")
							&& !modelMap.get(key).get("differ").isEmpty()) {
						changedModuleList.add(urlPrefix);
						break;
					}
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return changedModuleList;
	}

	/**
	 * 获取模块列表对象信息（仅取url前缀及其名称）
	 * 
	 * @return
	 */
	public static synchronized List<Map<String, String>> getModuleListInfo() {
		// Built once under the class lock. A module with a message key uses it as name; one under
		// "/sys/" or "/elec/core" without a key is folded into a single entry named "CORE" with
		// urlPrefix "/"; any other uses its urlPrefix as name. If an exception occurs, the partly
		// filled list stays cached and is returned from then on.
		if (moduleListInfo == null) {
			moduleListInfo = new ArrayList<Map<String, String>>();
			try {
				List<?> moduleInfoList = SysConfigs.getInstance()
						.getModuleInfoList();
				boolean isContainCore = false;
				for (int i = 0; i < moduleInfoList.size(); i++) {
					SysCfgModuleInfo sysCfgModuleInfo = (SysCfgModuleInfo) moduleInfoList
							.get(i);
					Map<String, String> map = new ConcurrentHashMap<String, String>(
							200);
					map.put("urlPrefix", sysCfgModuleInfo.getUrlPrefix());
					String messageKey = sysCfgModuleInfo.getMessageKey();
					if (StringUtil.isNotNull(messageKey)) {
						map.put("name", messageKey);
						moduleListInfo.add(map);
					} else if (sysCfgModuleInfo.getUrlPrefix().startsWith(
							"/sys/")
							|| sysCfgModuleInfo.getUrlPrefix().startsWith(
									"/elec/core")) {// 常量值
						// For example, keyless "/sys/org/" and "/elec/core/x/" both become
						// {"name":"CORE","urlPrefix":"/"}, and isContainCore keeps only the first.
						map.put("name", "CORE");
						map.put("urlPrefix", "/");
						if (!isContainCore) {
							moduleListInfo.add(map);
						}
						isContainCore = true;
					} else {
						map.put("name", sysCfgModuleInfo.getUrlPrefix());
						moduleListInfo.add(map);
					}

				}
				Collections.sort(moduleListInfo, ModuleComparator.INSTANCE);
			} catch (Exception e) {
				logger.error(e);
			}
		}
		return moduleListInfo;
	}

	/**
	 * 获取模块影射
	 */
	public static Map<String, String> getModuleInfo() {
		// Maps urlPrefix to the display name resolved by getModuleList at the first call; those
		// names are kept afterwards.
		if (moduleInfo == null) {
			moduleInfo = new ConcurrentHashMap<String, String>(200);
			for (Map<String, String> map : getModuleList()) {
				moduleInfo.put(map.get("urlPrefix"), map.get("name"));
			}
		}
		return moduleInfo;
	}

	/**
	 * 获取支持语言列表
	 * 
	 * @return
	 */
	public static LinkedHashMap<String, String> getSupportedLangs() {
		// Parses kmss.lang.support once and keeps insertion order. Entries are "label|code" joined
		// by ";", e.g. "Chinese|zh-CN;English|en-US" yields {zh_CN=Chinese, en_US=English};
		// entries without exactly one "|" are skipped, and an empty setting yields only zh_CN.
		if (langMap != null) {
			return langMap;
		}
		langMap = new LinkedHashMap<String, String>();

		String langSupport = ResourceUtil
				.getKmssConfigString("kmss.lang.support");// 系统支持语言
		if (StringUtil.isNull(langSupport)) {
			langMap.put("zh_CN", "简体中文");
			return langMap;
		}
		// 多语言:语言|zh-CN;语言|en-US;语言|zh-TW
		String[] langs = langSupport.trim().split(";");
		for (String langStr : langs) {
			String[] langPair = langStr.split("\\|");
			if (langPair.length == 2) {
				String langCountry = langPair[1];
				// Hyphens become underscores so keys match the "language_country" strings built in
				// getCurrentLangString.
				if (langCountry.contains("-")) {
					langCountry = langCountry.replaceAll("-", "_");
				}
				langMap.put(langCountry, langPair[0]);
			}
		}
		return langMap;
	}

	/**
	 * 获取当前ui语言
	 * 
	 * @return
	 */
	public static String getCurrentLangString() {
		// Builds "language_country" from the user's locale and falls back to getDefLocale when it
		// is not a supported key; e.g. a locale with language "en" and no country gives "en_",
		// which is not a key, so the default locale's code is returned.
		Locale locale = ResourceUtil.getLocaleByUser();
		String curr = locale.getLanguage() + "_" + locale.getCountry();
		if (!getSupportedLangs().containsKey(curr)) {
			Locale defLocale = getDefLocale();
			if (defLocale != null) {
				curr = defLocale.getLanguage() + "_" + defLocale.getCountry();
			}
		}
		return curr;
	}

	/**
	 * 获取语言资源全路径key:value
	 * 
	 * @return
	 */
	public static Map<String, String> getFullLangMap() {
		// Each supported code maps to "code:label", e.g. zh_CN to "zh_CN:简体中文"; these strings are
		// the outer keys of the message maps, and initAllMessage splits them back on ":".
		if (fullLangMap == null) {
			fullLangMap = new ConcurrentHashMap<String, String>();
			Map<String, String> langs = getSupportedLangs();
			for (String key : langs.keySet()) {
				fullLangMap.put(key, key + ":" + langs.get(key));
			}
		}
		return fullLangMap;
	}

	/**
	 * 获取资源文件并计算相应MD5
	 */
	public static List<Map<String, String>> getMd5ForResource(String urlPrefix) {
		// For each supported language, loads a bundle, concatenates every key=value pair in keySet
		// order and MD5-hashes the text, yielding one single-entry map per language keyed by
		// bundle name. A failure such as a missing bundle is logged at debug level and the digests
		// collected so far are returned.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// 当前系统支持语言
		Map<String, String> langs = getSupportedLangs();

		String resource = convertUrlPrefixToResource(urlPrefix);
		try {
			java.util.ResourceBundle resourceBundle = null;
			StringBuilder buf = null;
			Map<String, String> langMap = null;
			for (String lang : langs.keySet()) {
				buf = new StringBuilder();
				langMap = new ConcurrentHashMap<String, String>();
				String _resource = resource;
				// zh_CN uses the base name; e.g. "/km/review/" with en_US loads
				// "com.selnotix.kmss.km.review.ApplicationResources_en_US".
				if (!"zh_CN".equals(lang)) {
					_resource += "_" + lang;
				}
				resourceBundle = java.util.ResourceBundle
						.getBundle(_resource);

				// 遍历key
				for (String key : resourceBundle.keySet()) {
					buf.append(key).append("=")
							.append(resourceBundle.getString(key));
				}

				langMap.put(_resource, DigestUtils.md5Hex(buf.toString()));
				list.add(langMap);
			}
			return list;
		} catch (Exception e) {
			logger.debug(e);
		}
		return list;
	}

	/**
	 * 获取模块物理路径
	 * 
	 * @param urlPrefix
	 * @param isBak
	 *            是否为备份目录
	 * @return
	 */
	public static File getFileForUrlPrefix(String urlPrefix, boolean isBak) {
		// 处理 . 为 /
		urlPrefix = StringUtil.replace(urlPrefix, ".", "/");
		// For example, "km.review" becomes "/km/review" after the dot replacement and resolves to
		// baseFile/i18n/km/review.
		if (!urlPrefix.startsWith("/")) {
			urlPrefix = "/" + urlPrefix;
		}
		File modelFile = null;
		if (isBak) {
			modelFile = new File(baseFile, "i18n_bak" + urlPrefix);
		} else {
			modelFile = new File(baseFile, "i18n" + urlPrefix);
		}
		// Directories are created only for known module prefixes; other paths come back possibly
		// nonexistent, so callers must still check.
		if (!modelFile.exists()) {
			if(getModulePathList().contains(urlPrefix)){
				modelFile.mkdirs();
			}else{
				if (logger.isDebugEnabled()){
					logger.debug("非模块路径信息【"+ urlPrefix +"】，不允许创建目录。");
				}
			}
		}
		return modelFile;
	}

	/**
	 * 根据模块获取模块物理路径，并判断是否存在附件目录文件
	 * 
	 * @param urlPrefix
	 * @return
	 */
	public static Map<String, Map<String, String>> getMessageByModule(
			String urlPrefix) {
		// The override route is chosen when either ApplicationResources.properties or the
		// default-locale variant exists in the module's i18n directory; the directory lookup may
		// create that directory as a side effect.
		Map<String, Map<String, String>> moduleMap = null;

		// 判断此模块是否存在附件目录文件
		File path = getFileForUrlPrefix(urlPrefix, false);
		File defaultFile = new File(path, APPLICATION_RESOURCE_NAME
				+ ".properties");
		if (!defaultFile.exists()) {
			Locale defLocale = getDefLocale();
			String lang = null;
			if (defLocale != null) {
				lang = "_" + defLocale.getLanguage() + "_"
						+ defLocale.getCountry();
				defaultFile = new File(path, APPLICATION_RESOURCE_NAME + lang
						+ ".properties");
			}
		}
		if (defaultFile.exists() && defaultFile.isFile()) {
			if (logger.isDebugEnabled()) {
				logger.debug("找到附件目录文件，正在读取附件目录。");
			}
			moduleMap = getMessageByModuleWhitKmssResource(urlPrefix);
		} else {
			// 直接读取原始文件
			if (logger.isDebugEnabled()) {
				logger.debug("未找到附件目录文件，正在读取原始ApplicationResources.properties资源。");
			}
			moduleMap = getMessageByModuleWhitResource(urlPrefix);
		}

		return moduleMap;
	}

	/**
	 * For each supported language, reads the override file (base name for zh_CN, "_code" suffix
	 * otherwise), flags override values that differ from the classpath bundle in a shared differ
	 * map as "key:code" ("default" for zh_CN), then adds bundle keys defined in the bundle's own
	 * file. Languages without an override file keep an empty message map.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> getMessageByModuleWhitKmssResource(
			String urlPrefix) {
		Map<String, Map<String, String>> moduleMap = new ConcurrentHashMap<String, Map<String, String>>(
				200);
		Map<String, String> differ = new ConcurrentHashMap<String, String>(200);
		// 当前系统支持语言
		Map<String, String> langs = getSupportedLangs();
		Locale locale = null;
		File moduleFile = getFileForUrlPrefix(urlPrefix, false);
		String resourceString = convertUrlPrefixToResource(urlPrefix);
		Locale _locale = null;
		Properties property = null;
		InputStream input = null;
		java.util.ResourceBundle bundle = null;
		Map<String, String> bakMessage = null;
		for (String key : langs.keySet()) {
			Map<String, String> message = new ConcurrentHashMap<String, String>();
			moduleMap.put(getFullLangMap().get(key), message);
			// The hyphen form is needed for ResourceUtil.getLocale and the zh-CN test; file names
			// convert back to underscores.
			key = key.replaceAll("_", "-");
			locale = ResourceUtil.getLocale(key);
			_locale = locale;
			// Nulling locale selects base file names for zh_CN, while _locale keeps the real
			// locale for the bundle lookup.
			if ("zh-CN".equals(key)) {
				locale = null;
			}
			File resource = null;
			File bakFile = null;
			try {
				if (locale == null) {
					resource = new File(moduleFile,
							APPLICATION_RESOURCE_NAME + ".properties");
					bakFile = new File(moduleFile,
							APPLICATION_RESOURCE_NAME + ".bak.properties");
				} else {
					resource = new File(moduleFile,
							APPLICATION_RESOURCE_NAME + "_"
									+ key.replaceAll("-", "_") + ".properties");
					bakFile = new File(moduleFile,
							APPLICATION_RESOURCE_NAME + "_"
									+ key.replaceAll("-", "_")
									+ ".bak.properties");
				}
				if (!(resource.exists() && resource.isFile())) {// 若不存在改文件则继续循环
					continue;
				}
				bundle = java.util.ResourceBundle.getBundle(resourceString,
						_locale);
				property = new Properties();
				input = new FileInputStream(resource);
				property.load(input);

				String value1, value2, _key;
				for (Enumeration<?> enumeration = property.propertyNames(); enumeration
						.hasMoreElements();) {
					_key = enumeration.nextElement().toString();
					value1 = property.getProperty(_key);
					// 处理值不一致的key key只能取过附件的key
					value2 = null;
					// Override keys absent from the bundle are skipped entirely, so they are
					// neither flagged nor put into message.
					try {
						value2 = bundle.getString(_key);
					} catch (Exception e) {
						logger.warn("无法获取资源信息，文件【" + resourceString + "】，key:["
								+ _key + "]", e);
						continue;
					}
					// E.g. override title=Foo and bundle title=Bar under en_US record
					// "title:en_US"="Y", and message keeps Foo.
					if (!value1.equals(value2)) {
						// 记录key与其语言
						differ.put(_key.toString()
								+ ":"
								+ (locale == null ? "default" : key.replaceAll(
										"-", "_")), "Y");
					}
					message.put(_key.toString(), value1);
				}

				Enumeration<String> keys = bundle.getKeys();
				// 此处使用反射方式获取原始key（不包含子类、父类）
				Set<String> originalKeys = getOriginalKeys(bundle);

				// 获取备份文件内容
				bakMessage = getBakMessage(bakFile);
				String _bakVal;
				while (keys.hasMoreElements()) {
					_key = keys.nextElement();

					_bakVal = null;
					if (bakMessage.containsKey(_key)) {
						_bakVal = bakMessage.get(_key);
					}
					// An override value is kept unless the backup file holds that same value, in
					// which case the bundle value replaces it: override x=A, backup x=A, bundle
					// x=B gives x=B; with no backup or backup x=C, x stays A.
					if (message.containsKey(_key)
							&& (_bakVal == null || !_bakVal
									.equals(message.get(_key)))) {
						continue;
					}
					// Keys that come only from parent bundles, such as the base bundle when
					// reading en_US, are left out.
					if (!originalKeys.contains(_key)) {// 若非原始key过滤
						continue;
					}
					value1 = null;
					try {
						value1 = bundle.getString(_key);
					} catch (Exception e) {
						logger.warn("无法获取资源信息，文件【" + resourceString + "】，key:["
								+ _key + "]", e);
						continue;
					}
					message.put(_key, value1);
				}

				input.close();
			} catch (Exception e) {
				logger.error(e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
					input = null;
				}
			}
		}

		// The "differ" entry shares the map with the language entries, so callers skip it by name,
		// as initAllMessage does.
		moduleMap.put("differ", differ);
		return moduleMap;
	}

	/**
	 * 获取备份文件key和value
	 * 
	 * @param file
	 *            模块对应的备份文件
	 * @return
	 */
	private static Map<String, String> getBakMessage(File file) {
		// A null or missing file yields an empty map, so no override value counts as backed up;
		// read errors are logged and the keys read so far are returned.
		Map<String, String> bakMessage = new ConcurrentHashMap<String, String>(
				500);
		if (file == null || !file.exists()) {
			return bakMessage;
		}

		Properties property = new Properties();
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			property.load(input);

			String key;
			for (Enumeration<?> enumeration = property.propertyNames(); enumeration
					.hasMoreElements();) {
				key = enumeration.nextElement().toString();
				bakMessage.put(key, property.getProperty(key));
			}
		} catch (Exception e) {
			logger.error(e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return bakMessage;
	}

	/**
	 * 初始化所有模块资源文件
	 */
	public static Map<String, Map<String, Map<String, String>>> initAllMessage() {
		// For each module with a default override file, compares the stored digest JSON
		// (SysProfileI18nConfig data keyed by resource name) with fresh digests; only when a
		// stored value exists and differs is the module re-read through the override route. The
		// result maps urlPrefix to messages keyed by language code, with zh_CN renamed "default".
		if (logger.isDebugEnabled()) {
			logger.debug("初始化资源文件（自动合并）。");
		}
		Map<String, Map<String, Map<String, String>>> allMap = new ConcurrentHashMap<String, Map<String, Map<String, String>>>(
				200);
		Map<String, Map<String, String>> moduleMap = new ConcurrentHashMap<String, Map<String, String>>();
		for (String urlPrefix : getModulePathList()) {
			// 需要合并本地文件至附件目录 urlPrefix：模块前缀
			File defaultFile = new File(
					getFileForUrlPrefix(urlPrefix, false),
					APPLICATION_RESOURCE_NAME + ".properties");
			if (defaultFile.exists() && defaultFile.isFile()) {
				// 获取资源的md5值
				if (logger.isDebugEnabled()) {
					logger.debug("模块["+ urlPrefix +"]资源文件在附件目录中存在，正在判断JAR包资源是否有更新...");
				}
				List<Map<String, String>> md5Resource = getMd5ForResource(urlPrefix);
				if (!md5Resource.isEmpty()) {
					// 获取原始的md5值
					JSONArray md5Config = null;
					try {
						String resource = convertUrlPrefixToResource(urlPrefix);
						// 判断配置中是否存在相应的key
						SysProfileI18nConfig config = new SysProfileI18nConfig();
						String value = config.getDataMap().get(resource);
						if (StringUtil.isNotNull(value)) {
							md5Config = JSONArray.fromObject(value);
						}
					} catch (Exception e) {
						logger.error(e);
					}

					// 对比
					if (md5Config != null
							&& !md5Config.equals(JSONArray.fromObject(md5Resource))) {
						// 自动合并
						if (logger.isDebugEnabled()) {
							logger.debug("JAR包ApplicationResources.properties资源有更新，正在自动合并...");
						}
						moduleMap = getMessageByModuleWhitKmssResource(urlPrefix);
						Map<String, Map<String, String>> ___moduleMap = new ConcurrentHashMap<String, Map<String, String>>();
						Map<String, String> message = null;
						for (String key : moduleMap.keySet()) {
							if ("differ".equals(key)) {
								continue;
							}
							message = moduleMap.get(key);
							if (message == null) {
								continue;
							}
							// E.g. "en_US:English" becomes "en_US", and "zh_CN:简体中文" becomes
							// "default".
							String _key = key.split(":")[0];
							if ("zh_CN".equalsIgnoreCase(_key)) {
								_key = "default";
							}
							___moduleMap.put(_key, message);
						}
						moduleMap = null;
						allMap.put(urlPrefix, ___moduleMap);// 这里给予url前缀
					}
				}
			}
		}
		return allMap;
	}

	/**
	 * 读取jar包中的{language}.properties或默认资源文件
	 * 
	 * @param urlPrefix
	 * @return
	 */
	public static Map<String, Map<String, String>> getMessageByModuleWhitResource(
			String urlPrefix) {
		// zh_CN loads the bundle without a locale, others with their locale; only keys in the
		// bundle's own lookup table are kept, so a language file lacking a key gets no entry
		// rather than the parent's value. A failure leaves that language's map empty.
		Map<String, Map<String, String>> moduleMap = new ConcurrentHashMap<String, Map<String, String>>();
		String resource = convertUrlPrefixToResource(urlPrefix);
		Locale locale = null;
		if (logger.isDebugEnabled()) {
			logger.debug("读取原始ApplicationResources.properties资源，包路径："
					+ resource);
		}
		Map<String, String> langs = getSupportedLangs();
		for (String key : langs.keySet()) {
			Map<String, String> message = new ConcurrentHashMap<String, String>(
					500);
			moduleMap.put(getFullLangMap().get(key), message);
			key = key.replaceAll("_", "-");
			locale = ResourceUtil.getLocale(key);
			if ("zh-CN".equals(key)) {
				locale = null;
			}
			java.util.ResourceBundle resourceBundle = null;
			try {
				if (locale == null) {
					resourceBundle = java.util.ResourceBundle
							.getBundle(resource);
				} else {
					resourceBundle = java.util.ResourceBundle.getBundle(
							resource, locale);
				}
				Set<String> originalKeys = getOriginalKeys(resourceBundle);

				// 遍历key
				for (String msgKey : resourceBundle.keySet()) {
					if (originalKeys.contains(msgKey)) {// 若是原始key则进行放入缓存
						message.put(msgKey, resourceBundle.getString(msgKey));
					}
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
		return moduleMap;
	}

	/**
	 * 此处获取原始key
	 * 
	 * @param resourceBundle
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static Set<String> getOriginalKeys(
			java.util.ResourceBundle resourceBundle) throws Exception {
		// Reads the private "lookup" map declared on the bundle's concrete class, such as
		// PropertyResourceBundle's; if no such field exists, the empty set makes callers keep no
		// keys.
		Set<String> keys = new HashSet<String>();
		Class<?> cls = resourceBundle.getClass();
		Field[] fields = cls.getDeclaredFields();
		Object value = null;
		for (int i = 0; i < fields.length; i++) {
			if ("lookup".equals(fields[i].getName())) {
				fields[i].setAccessible(true);
				value = fields[i].get(resourceBundle);
				break;
			}
		}
		if (value != null && value instanceof Map<?, ?>) {
			keys = ((Map<String, String>) value).keySet();
		}
		return keys;
	}

	/**
	 * 将url前缀转换为资源路径
	 * 
	 * @param urlPrefix
	 * @return
	 */
	public static String convertUrlPrefixToResource(String urlPrefix) {
		// For example, "/km/review/" becomes "com.selnotix.kmss.km.review.ApplicationResources",
		// and "/" becomes "ApplicationResources".
		if (urlPrefix.startsWith("/")) {
			urlPrefix = urlPrefix.substring(1);
		}
		if (urlPrefix.endsWith("/")) {
			urlPrefix = urlPrefix.substring(0, urlPrefix.length() - 1);
		}
		String resource;
		if (StringUtil.isNull(urlPrefix)) {
			resource = APPLICATION_RESOURCE_NAME;
		} else {
			resource = "com.selnotix.kmss."
					+ StringUtil.replace(urlPrefix, "/", ".") + "."
					+ APPLICATION_RESOURCE_NAME;
		}
		return resource;
	}

	/**
	 * Locale.CHINA unless kmss.lang.official is set, in which case ResourceUtil.getLocale decides
	 * the result.
	 */
	public static Locale getDefLocale() {
		Locale defLocale = Locale.CHINA;
		String official = ResourceUtil.getKmssConfigString("kmss.lang.official");
		if (official != null) {
			defLocale = ResourceUtil.getLocale(official);
		}
		return defLocale;
	}
}
