/*
 * Loads and caches the configs registered under the transfer extension point, each held as a flat
 * string map keyed by the PARAM_ constants plus MODEL. getConfigs fills the cache lazily under a
 * lock on the class, and getConfigByUUID searches that cached list.
 */
package com.selnotix.kmss.sys.admin.transfer.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PluginUtil {

	private static final Log logger = LogFactory.getLog(PluginUtil.class);
	/**
	 * 扩展点ID
	 */
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.admin.transfer";
	private static final String ITEM = "config";

	public static final String MODEL = "model";
	/**
	 * 唯一ID
	 */
	public static final String PARAM_UUID = "unid";
	/**
	 * 名称
	 */
	public static final String PARAM_NAME = "name";
	/**
	 * 类型
	 */
	public static final String PARAM_TYPE = "type";
	/**
	 * 页面路径
	 */
	public static final String PARAM_PATH = "path";
	/**
	 * 校验是否需要执行
	 */
	public static final String PARAM_CHECK = "check";
	/**
	 * 升级归集处理
	 */
	public static final String PARAM_UPGRADE = "upgrade";
	/**
	 * 描述
	 */
	public static final String PARAM_DESCRIPTION = "description";
	/**
	 * Holds an empty list until the first successful load. A load that finds no matching
	 * extensions leaves it empty, so the next call loads again.
	 */
	private static volatile List<Map<String, String>> configs = new ArrayList<>();

	/**
	 * 根据唯一ID获取配置信息
	 */
	public static Map<String, String> getConfigByUUID(String uuid) {
		// Every entry is checked, so with duplicate UUIDs the last one wins. A null or empty uuid
		// never matches, which logs an error and returns null.
		Map<String, String> rtn = null;
		for (Map<String, String> map : getConfigs()) {
			if (StringUtil.isNotNull(uuid) && uuid.equals(map.get(PARAM_UUID))) {
				rtn = map;
			}
		}
		if (rtn == null) {
			logger.error("数据迁移扩展 [" + uuid + "]没有找到");
		}
		return rtn;
	}

	public static List<Map<String, String>> getConfigs() {
		if (configs.isEmpty()) {
			synchronized (PluginUtil.class) {
				// The second check under the lock keeps a thread that waited on it from loading
				// again after another thread has already done so.
				if (configs.isEmpty()) {
					// The list is built in a local variable and published in one assignment to the
					// volatile field, so readers never see a half-filled list.
					List<Map<String, String>> loaded = new ArrayList<>();
					IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
					IExtension[] extensions = point.getExtensions();
					for (IExtension extension : extensions) {
						// Only extensions whose "name" attribute equals "config" become entries;
						// all others are skipped.
						if (ITEM.equals(extension.getAttribute("name"))) {
							Map<String, String> params = new HashMap<>();
							params.put(PluginUtil.MODEL, extension.getModel());
							// 唯一ID
							params.put(PARAM_UUID,
									Plugin.getParamValueString(extension, PARAM_UUID));
							// 插件名称
							params.put(PARAM_NAME,
									Plugin.getParamValueString(extension, PARAM_NAME));
							// 插件类型
							params.put(PARAM_TYPE,
									(String) Plugin.getParamValue(extension, PARAM_TYPE));
							// 页面路径
							params.put(PARAM_PATH, Plugin.getParamValueString(extension, PARAM_PATH));
							// 是否有前置判断类
							params.put(PARAM_CHECK,
									Plugin.getParamValueString(extension, PARAM_CHECK));
							// 是否有归集处理类
							params.put(PARAM_UPGRADE,
									Plugin.getParamValueString(extension, PARAM_UPGRADE));
							// 描述
							String des = Plugin.getParamValueString(extension, PARAM_DESCRIPTION);
							// The description key is added only when it has a value, so callers
							// must allow for it being absent.
							if (StringUtil.isNotNull(des)) {
								params.put(PARAM_DESCRIPTION, des);
							}
							loaded.add(params);
						}
					}
					configs = loaded;
				}
			}
		}
		return configs;
	}
}
