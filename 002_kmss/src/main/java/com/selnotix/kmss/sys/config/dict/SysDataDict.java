/*
 * Holds a process-wide registry of data dictionary models, keyed by model class name and loaded
 * into a KmssCache from the JSON or XML files in every data-dict config directory. All state is
 * static: the cache, an ordered list of loaded model names that gates every lookup, and a
 * URL-to-service-bean map, all guarded by one read/write lock. Lookups share that lock, while
 * loading and addModel write exclusively. getInstance starts the first load lazily and returns a
 * fresh handle with no state of its own, and reload forces a full rebuild. A load first copies the
 * customProp files from the configured file location service to local disk, then reads each
 * directory, where a JSON file wins over an XML file of the same name.
 */
package com.selnotix.kmss.sys.config.dict;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.dict.util.JsonFileReaderUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendDynamicProperty;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeConfig;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.sf.json.JSONObject;

import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysDataDict {

	private static final Logger logger = LoggerFactory.getLogger(SysDataDict.class);

	// 初始化标记
	private static volatile boolean isInit = false;

	// 缓存
	private static KmssCache cache = null;

	/**
	 * Names of added models in first-add order; getModel checks this list before the cache, so a
	 * name missing here yields null even if the cache holds it, which is why init clears it
	 * together with the cache.
	 */
	private static final List<String> modelInfoList = new ArrayList<String>();
	/**
	 * Maps each model's URL to its service bean, filled only on a model name's first add; a later
	 * model with the same URL overwrites the earlier entry.
	 */
	private static final Map<String, String> serviceBeanMap=new HashMap<String, String>();
	private static final Map<String, String> url2ModelMap=new HashMap<String, String>();

	/**
	 * getModel and the list and map getters share the read lock, while init and addModel take the
	 * write lock; the write lock is reentrant, so addModel can run from inside init without
	 * blocking itself.
	 */
	private static final ReadWriteLock _lock = new ReentrantReadWriteLock();
	protected static final Lock readLock = _lock.readLock();
	protected static final Lock writeLock = _lock.writeLock();

	/**
	 * 返回数据字典实例，未初始化时先加载数据字典
	 *
	 */
	public static SysDataDict getInstance() {
		// Unsynchronized fast path: isInit is volatile, so once init sets it every thread skips
		// the synchronized call, and init rechecks the flag for threads that raced past this
		// check.
		if (!isInit) {
			init();
		}
		// All data is static, so each returned object is only a handle onto the shared registry.
		return new SysDataDict();
	}

	public static void reload() {
		// Clearing the flag makes the synchronized init rebuild; a concurrent getInstance that
		// also calls init blocks on the class monitor and then returns at the recheck.
		isInit = false;
		init();
	}

	/**
	 * 加载数据字典到缓存中
	 */
	private synchronized static void init() {
		// Second check under the class monitor, so callers that queued behind a running load
		// return without loading again.
		if (isInit) {
			return;
		}

		writeLock.lock();
		try {
			logger.info("dict loading...");
			// 初始化缓存
			CacheConfig config = CacheConfig.get(SysDataDict.class);
			String kmssConfigString = ResourceUtil.getKmssConfigString("cache.ehcache.sysdatadict.maxelem");

			// A positive integer setting replaces the default 1500; "0" or "-5" is logged and
			// ignored, and "abc" fails to parse with a warning, so each of those keeps 1500.
			int max = 1500;
			if (StringUtil.isNotNull(kmssConfigString)) {
				try {
					int parsedMax = Integer.parseInt(kmssConfigString);
					if (parsedMax > 0) {
						max = parsedMax;
					} else {
						if (logger.isInfoEnabled()) {
							logger.info(new StringBuilder("read config[cache.ehcache.sysdatadict.maxelem]=").append(parsedMax).append(", use ").append(max).append(" instand.").toString());
						}
					}
				} catch (Exception e) {
					if (logger.isWarnEnabled()) {
						logger.warn(new StringBuilder("read/parse config[cache.ehcache.sysdatadict.maxelem] error:").append(e.getMessage()).toString(),e);
					}
				}
				
			}
			
			if (logger.isInfoEnabled()) {
				logger.info(new StringBuilder("数据字典缓存配置,maxElementsInMemory=").append(max).toString());
			}
			// Set on the CacheConfig for this class before the KmssCache for the same class is
			// created.
			config.maxElementsInMemory = max;
			cache = new KmssCache(SysDataDict.class).setAfterCommit(false);
			// The cached models and the index structures are dropped together so that getModel's
			// name check and the cache start the rebuild in step.
			cache.clear(true);
			// 缓存清除后，同时清空相关的索引信息
			modelInfoList.clear();
			serviceBeanMap.clear();
			url2ModelMap.clear();

			//初始化自定义卡片文件
			updateCustomPropFiles();

			String basePath = ConfigLocationsUtil.getWebContentPath();

			// 第一步，处理配置文件
			String[] dirs = ConfigLocationsUtil.getConfigLocationArray(basePath, "data-dict", basePath);

			// 第二步，读取json或xml文件并加载到缓存中，同名json文件优先
			BeanReader xmlReader = new BeanReader();
			xmlReader.registerBeanClass(SysDataDict.class);
			SysDataDict dataDict = new SysDataDict();
			File dir = null;
			String[] files = null;
			for (int i = 0; i < dirs.length; i++) {
				dir = new File(dirs[i]);
				files = dir.list();
				// Tracks JSON files loaded from this directory only, so the same file name in two
				// directories is loaded from each.
				Map jsonInitedMap = new HashMap();

				for (int j = 0; j < files.length; j++) {
					SysDictModel sysDictModel = null;
					try {
						// With a.json and a.xml in one directory, whichever is listed first loads
						// a.json and records it, and the other is then skipped, so an XML file is
						// parsed only when no JSON file of the same name exists.
						if (files[j].endsWith(".json") && !jsonInitedMap.containsKey(files[j])) {
							JSONObject obj = JsonFileReaderUtil.getJsonFromFile(dirs[i] + "/" + files[j]);
							sysDictModel = new SysDictModel(obj);
							dataDict.addModel(sysDictModel);
							jsonInitedMap.put(files[j], files[j]);
						} else if (files[j].endsWith(".xml")) {
							// replace swaps every occurrence of ".xml" in the name, not only the
							// suffix.
							String jsonFileName = files[j].replace(".xml", ".json");
							File jsonFile = new File(dirs[i] + "/" + jsonFileName);
							if (jsonFile.exists() && !jsonInitedMap.containsKey(jsonFileName)) {
								JSONObject obj = JsonFileReaderUtil.getJsonFromFile(dirs[i] + "/" + jsonFileName);
								sysDictModel = new SysDictModel(obj);
								dataDict.addModel(sysDictModel);
								jsonInitedMap.put(jsonFileName, jsonFileName);
								if(logger.isDebugEnabled()) {
									logger.debug("加载数据字典：" + dirs[i] + "/" + jsonFileName);
								}
								continue;
							} else if (!jsonInitedMap.containsKey(jsonFileName)) {
								// Reached only when this directory has no JSON file of the same
								// name.
								xmlReader.parse(dirs[i] + "/" + files[j]);
							} else {
								continue;
							}
						} else {
							// Files with any other extension are ignored.
							continue;
						}
						
						if(logger.isDebugEnabled()) {
							logger.debug("加载数据字典：" + dirs[i] + "/" + files[j]);
						}
					} catch (Exception e) {
						// A failing file is logged and skipped, so the remaining dictionary files
						// still load.
						logger.error("加载数据字典" + dirs[i] + "/" + files[j] + "时发生错误", e);
					}
				}
			}
			// Set only when the whole pass finishes; if an exception reaches the outer catch,
			// isInit stays false and the next getInstance tries the load again.
			isInit = true;
			logger.info("dict loaded.");
		} catch (Exception e) {
			logger.error("加载数据字典时发生错误", e);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Copies the customProp folder from the file location service chosen by sys.other.location
	 * into kmss.resource.path/customProp. With "server" nothing happens; otherwise the first
	 * location extension whose key parameter equals the setting is instantiated by reflection. A
	 * class that is not an ISysFileLocationProxyService, or an empty listing, leaves local files
	 * as they are, and errors are logged and end the method.
	 */
	private static void updateCustomPropFiles () {
		String key = ResourceUtil.getKmssConfigString("sys.other.location");

		if ("server".equals(key)) {
			// 存储在服务器本地，无需更新
			return;
		}

		String relativePath = "customProp/";

		File attributeModelPath = new File(ResourceUtil.getKmssConfigString("kmss.resource.path") + "/" + relativePath);

		IExtensionPoint point = Plugin.getExtensionPoint("com.selnotix.kmss.sys.filestore.location");
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			if ("location".equals(extension.getAttribute("name"))) {
				// A null configured key never equals a parameter value here, so no extension
				// matches and nothing is copied.
				if(Plugin.getParamValueString(extension, "key").equals(key)){
					//找到匹配的扩展点
					String clzName = Plugin.getParamValueString(extension, "proxyServiceClassName");
					try {
						Class clz = Class.forName(clzName);
						Object obj = clz.newInstance();
						if(!(obj instanceof ISysFileLocationProxyService)){
							return;
						}
						ISysFileLocationProxyService service = (ISysFileLocationProxyService) obj;
						List<String> serverFiles = service.listFileNames(relativePath);
						if (CollectionUtils.isEmpty(serverFiles)) {
							return;
						}
						// The local folder is deleted only after a non-empty listing, so an empty
						// remote folder never wipes the local copy.
						FileUtils.deleteQuietly(attributeModelPath);
						attributeModelPath.mkdirs();
						for (String f : serverFiles) {
							// For example, "customProp/a.xml" becomes "a.xml". An entry for the
							// folder itself leaves an empty name or "/" and is skipped.
							String fileName = f.replace(relativePath, "");
							if (StringUtils.isEmpty(fileName) || "/".equals(fileName)) {
								continue;
							}
							service.downloadFile(relativePath, fileName, relativePath);
						}
						// Returns after the first matching extension, so later extensions with the
						// same key are not tried.
						return;
					} catch (ClassNotFoundException e) {
						logger.error("实例化扩展点bean异常，扩展点全路径 = " + clzName, e);
						return;
					} catch (IllegalAccessException e) {
						logger.error("实例化扩展点bean异常，扩展点全路径 = " + clzName, e);
						return;
					} catch (InstantiationException e) {
						logger.error("实例化扩展点bean异常，扩展点全路径 = " + clzName, e);
						return;
					} catch (Exception e) {
						logger.error("更新自定义卡片文件异常，扩展点全路径 = " + clzName, e);
						return;
					}
				}



			}
		}
	}

	/**
	 * 从缓存中取出指定类的数据字典模型
	 */
	public SysDictModel getModel(String className) {
		// The lookup is exact and case-sensitive; an unknown or null name, or any cache error,
		// returns null.
		readLock.lock();
		try {
			if (!modelInfoList.contains(className)) {
				logger.debug(new StringBuilder(String.valueOf(className)).append("在数据字典中不存在！").toString());
				return null;
			}
			return (SysDictModel) cache.get(className);
		} catch (Exception e) {
			logger.error(new StringBuilder("读取数据字典缓存时发生错误(").append(className).append(")").toString(), e);
			return null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * 从缓存中取出指定类的数据字典模型(忽略大小写) 该方法会遍历所有数据字典模型信息，时间性能没有getModel良好
	 *
	 */
	public SysDictModel getModelUpperLower(String className) {
		readLock.lock();
		try {
			if (className == null) {
				return null;
			}
			boolean flag = false;
			// Linear scan over lower-cased names: "a.b.fooMain" finds a model registered as
			// "a.b.FooMain", and the registered spelling then becomes the cache key; if two names
			// differ only by case, the first one in the list wins.
			for (int i = 0; i < modelInfoList.size(); i++) {
				String modelName = modelInfoList.get(i);
				if (modelName.toLowerCase().equals(className.toLowerCase())) {
					flag = true;
					className = modelName;
					break;
				}
			}
			if (!flag) {
				logger.debug(new StringBuilder(className).append("在数据字典中不存在！").toString());
				return null;
			}
			return (SysDictModel) cache.get(className);
		} catch (Exception e) {
			logger.error(new StringBuilder("读取数据字典缓存时发生错误(").append(className).append(")").toString(), e);
			return null;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * 将数据字典模型信息写入到缓存中
	 */
	public void addModel(SysDictModel model) {
		writeLock.lock();
		try {
			// 追加启用的动态属性字段
			DynamicAttributeConfig attributeConfig = DynamicAttributeUtil.getDynamicAttributeConfig(model.getModelName());
			if (attributeConfig != null) {
				for (DynamicAttributeField field : attributeConfig.getEnabledFields()) {
					SysDictExtendDynamicProperty extendProperty = new SysDictExtendDynamicProperty();
					extendProperty.setName(field.getFieldName());
					extendProperty.setColumn(field.getColumnName());
					extendProperty.setFieldTexts(field.getFieldTexts());
					extendProperty.setDynamicAttributeField(field);
					extendProperty.setNotNull("true".equalsIgnoreCase(field.getRequired()));

					// Date fields are mapped by display type: datetime gives DateTime, date gives
					// Date, time gives Time and anything else String, matching the names that
					// SysDictCommonProperty.isDateTime and isString test.
					String fieldType = field.getFieldType();
					if ("java.util.Date".equals(fieldType)) {
						String displayType = field.getDisplayType();
						if ("datetime".equals(displayType)) {
							fieldType = "DateTime";
						} else if ("date".equals(displayType)) {
							fieldType = "Date";
						} else if ("time".equals(displayType)) {
							fieldType = "Time";
						} else {
							fieldType = "String";
						}
					}
					// Types under com.selnotix.kmss keep their full name, which
					// SysDataDictUtil.isForeignKeyProperty looks for; others are cut to the simple
					// name, so java.lang.Long becomes Long, which isNumber recognises.
					if (!StringUtils.startsWith(fieldType, "com.selnotix.kmss")) {
						if(fieldType.contains(".")) {
							fieldType = fieldType.substring(fieldType.lastIndexOf(".") + 1);
						}
					}
					extendProperty.setType(fieldType);

					model.addProperty(extendProperty);
				}
			}

			// put always replaces the cached model, but the name list and service bean map grow
			// only on a name's first add, so a re-added model keeps its original list position.
			cache.put(model.getModelName(), model);
			if (!modelInfoList.contains(model.getModelName())) {
				modelInfoList.add(model.getModelName());
				serviceBeanMap.put(model.getUrl(), model.getServiceBean());
			}
		} catch (Exception e) {
			logger.error("往数据字典缓存写入数据时发生错误", e);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * 返回所有缓存的数据字典模型名称
	 */
	public List<String> getModelInfoList() {
		readLock.lock();
		try {
			// Returns a read-only copy taken under the read lock, so callers never see a
			// half-rebuilt list and later loads do not change what they hold.
			return Collections.unmodifiableList(new ArrayList<String>(modelInfoList));
		} finally {
			readLock.unlock();
		}
	}

	public Map<String, String> getServiceBeanMap() {
		readLock.lock();
		try {
			// Same snapshot approach as getModelInfoList, for the URL-to-service-bean map.
			return Collections.unmodifiableMap(new HashMap<String, String>(serviceBeanMap));
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Collects the model's properties flagged canSubscribe, keyed by name; an unknown model gives
	 * an empty map, and when a name repeats, the last property wins.
	 */
	public Map<String, SysDictCommonProperty> getSearchPropertyMap(String modelName) {
		Map<String, SysDictCommonProperty> conditions = new HashMap<String, SysDictCommonProperty>();

		SysDictModel model = SysDataDict.getInstance().getModel(modelName);
		if (model == null) {
			return conditions;
		}

		Iterator<SysDictCommonProperty> properties = getModel(modelName).getPropertyList().iterator();
		SysDictCommonProperty property = null;
		while (properties.hasNext()) {
			property = properties.next();
			if (property.isCanSubscribe()) {
				conditions.put(property.getName(), property);
			}
		}
		return conditions;
	}

	/**
	 * Same filter as getSearchPropertyMap, but keeps every match in the model's property order,
	 * repeated names included.
	 */
	public List<SysDictCommonProperty> getSearchPropertyList(String modelName) {
		List<SysDictCommonProperty> conditions = new ArrayList<SysDictCommonProperty>();

		SysDictModel model = SysDataDict.getInstance().getModel(modelName);
		if (model == null) {
			return conditions;
		}

		Iterator<SysDictCommonProperty> properties = getModel(modelName).getPropertyList().iterator();
		SysDictCommonProperty property = null;
		while (properties.hasNext()) {
			property = properties.next();
			if (property.isCanSubscribe()) {
				conditions.add(property);
			}
		}

		return conditions;
	}
}
