/*
 * Turns a config item name into an IKmsLogSysConfigItem created by reflection, with one instance
 * per name cached in a static map shared by all callers. The other helpers read bean properties
 * from form objects through commons-beanutils. Every failure is absorbed and turned into a default
 * value: null, or "" for getProperty.
 */
package com.selnotix.kmss.kms.log.configitem;

import com.selnotix.kmss.kms.log.util.KmsLogModuleEnum;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 日志统计的配置类工厂类，根据配置子项名称获取相应子项实现类
 * 
 */
public class KmsLogSysConfigItemFactory {


	// 日志统计的配置子项实现类的包路径
	private static final String PACKAGE_ROOT_PATH = "com.selnotix.kmss.kms.log.configitem.impl.";

	// 配置子项实现类类名后缀
	private static final String ITEM_CLASS_SUFFIX = "ItemImpl";

	// 配置子项实现类缓存对象
	private static Map<String, IKmsLogSysConfigItem> cacheMap = new ConcurrentHashMap<String, IKmsLogSysConfigItem>();

	private static Log logger = LogFactory
			.getLog(KmsLogSysConfigItemFactory.class);

	/**
	 * Returns the first module name from KmsLogModuleEnum that appears case-insensitively inside
	 * itemName, so enum order decides overlapping matches. If none matches it returns "", which
	 * yields a class name like "impl..XItemImpl".
	 */
	private static String getModulePackageName(String itemName) {
		String packageName = "";
		for (String modulePackageName : KmsLogModuleEnum
				.getAllSysConfigModules()) {
			if (itemName.toLowerCase().contains(modulePackageName.toLowerCase())) {
				packageName = modulePackageName;
				break;
			}
		}
		return packageName;
	}

	/**
	 * 获取配置子项的实现类
	 * 
	 * @param itemName
	 * @return
	 */
	public static IKmsLogSysConfigItem getConfigItem(String itemName) {
		IKmsLogSysConfigItem item = null;
		String className = "";
		try {
			if (StringUtil.isNull(itemName)) {
				return null;
			}
			// Example: module "abc" and item "AbcTop" give
			// com.selnotix.kmss.kms.log.configitem.impl.abc.AbcTopItemImpl.
			if (!cacheMap.containsKey(itemName)) {
				// 从配置类缓存里面取，缓存里面没有就初始化
				// 根据itemName获取配置子项实现类
				className = PACKAGE_ROOT_PATH + getModulePackageName(itemName)
						+ "." + itemName + ITEM_CLASS_SUFFIX;
				// If loading fails, the error is logged and null is returned. Nothing is cached,
				// so the next call tries again.
				Object obj = ClassUtils.forName(className).newInstance();
				item = (IKmsLogSysConfigItem) obj;
				cacheMap.put(itemName, item);
			} else {
				item = cacheMap.get(itemName);
			}
		} catch (Exception e) {
			logger.error("加载子项实现类失败，类路径：" + className + "，error:"
					+ e.getMessage());
		}
		return item;
	}

	/**
	 * Only String, Integer, Boolean and Date values are converted, and Date uses "yyyy-MM-dd
	 * HH:mm:ss". Other types, null and any exception all give "".
	 */
	public static String getProperty(String fieldName, Object form) {
		String value = "";
		try {
			// getSimpleProperty rejects nested or indexed names such as "a.b", while the other
			// helpers use getProperty, which accepts them.
			Object obj = PropertyUtils.getSimpleProperty(form, fieldName);
			if (obj != null) {
				if (obj instanceof String) {
					value = (String) obj;
				} else if (obj instanceof Integer) {
					value = ((Integer) obj).toString();
				} else if (obj instanceof Boolean) {
					value = ((Boolean) obj).toString();
				} else if (obj instanceof Date) {
					value = DateUtil.convertDateToString((Date) obj,
							"yyyy-MM-dd HH:mm:ss");
				}
			}
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * Returns null when the property is missing, is not a List, or cannot be read.
	 */
	public static List getListProperty(String fieldName, Object form) {
		List retList = null;
		try {
			Object obj = PropertyUtils.getProperty(form, fieldName);
			if (obj instanceof List) {
				retList = (List) obj;
			}
		} catch (Exception e) {

		}
		return retList;
	}

	/**
	 * A read failure also gives null, which looks the same as a property whose value is null.
	 */
	public static Object getObjectProperty(String fieldName, Object form) {
		Object retObj = null;
		try {
			retObj = PropertyUtils.getProperty(form, fieldName);
		} catch (Exception e) {

		}
		return retObj;
	}

	/**
	 * Returns null when the property is missing, is not a Map, or cannot be read.
	 */
	public static Map getMapProperty(String fieldName, Object form) {
		Map retmap = null;
		try {
			Object obj = PropertyUtils.getProperty(form, fieldName);
			if (obj instanceof Map) {
				retmap = (Map) obj;
			}
		} catch (Exception e) {

		}
		return retmap;
	}
}
