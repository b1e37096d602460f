/*
 * Loads the parameters of the "init" extensions registered at the extension point into a static
 * map, once per process, keyed by each extension's moduleKey. It then answers lookups for one
 * module's settings from that map. Every public accessor calls getConfigs first, so the first call
 * from any of them does the load under a lock on configs, and later calls read the cached map. The
 * path accessors join ITicCoreInoutdataService.INIT_PATH with values from the module's settings
 * and create the module directory when it is missing. The accessors that take a module key throw
 * KmssRuntimeException when a value they need is absent.
 */
package com.selnotix.kmss.tic.core.init.plugins;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.tic.core.inoutdata.service.ITicCoreInoutdataService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicCoreInitPlugin {
	private static final Log logger = LogFactory.getLog(TicCoreInitPlugin.class);

	public static String KEY_ITEM = null;

	public static String EXTENSION_POINT_ID = null;

	public static String ITEM = null;

	/**
	 * Names of the parameters copied from each matching extension; there are twelve, so every
	 * stored settings map holds these twelve keys.
	 */
	public static Set<String> ITEMSET = null;

	static {
		// The constants are filled here before any accessor can run, because the loader reads
		// ITEM, ITEMSET and KEY_ITEM.
		EXTENSION_POINT_ID = "com.selnotix.kmss.tic.core.init";
		ITEM = "init";
		ITEMSET = new HashSet<String>(1);
		ITEMSET.add("moduleKey");
		ITEMSET.add("moduleName");
		ITEMSET.add("initTitle");
		ITEMSET.add("springBean");
		ITEMSET.add("jspPath");
		ITEMSET.add("modulePath");
		ITEMSET.add("confPath");
		ITEMSET.add("parentPath");
		ITEMSET.add("uploadFileZip");
		ITEMSET.add("exportFileZip");
		ITEMSET.add("moduleDownloadInfo");
		ITEMSET.add("busiCateClass");

		// The value of this parameter becomes the outer key in configs, so getConfigByKey and the
		// path accessors are called with it.
		KEY_ITEM = "moduleKey";
	}

	/*
	 * 配置信息
	 */
	public static Map<String, Map<String, String>> configs = new HashMap<>(1);

	/**
	 * Set after the first load attempt, even when no extensions are found, so later calls skip the
	 * lock; it is volatile so the unlocked check sees the write made inside the synchronized
	 * block.
	 */
	public static volatile boolean FLAG_INIT = false;

	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> getConfigs() {

		// 判断是否已初始化配置信息
		if (!FLAG_INIT) {
			// Double-checked: the second test inside the lock stops a thread that waited here from
			// loading again after another thread has finished.
			synchronized (configs) {
				if (configs.isEmpty() && !FLAG_INIT) {
					IExtensionPoint point = Plugin
							.getExtensionPoint(EXTENSION_POINT_ID);

					IExtension[] extensions = point.getExtensions();
					if (extensions == null) {
						logger.debug(ResourceUtil.getString(
								"init.onloadPlugin", "tic-core-init")
								+ EXTENSION_POINT_ID
								+ ResourceUtil.getString("init.notExist",
										"tic-core-init"));
					} else {
						// 解析配置文件的配置项
						for (IExtension extension : extensions) {
							// Only extensions whose name attribute equals ITEM are read; others
							// leave configs unchanged.
							if (ITEM.equals(extension.getAttribute("name"))) {
								Map<String, String> params = new HashMap<String, String>();
								for (String itemKey : ITEMSET) {
									params.put(itemKey, Plugin.getParamValueString(
											extension, itemKey));
								}
								// A later extension with the same moduleKey replaces the map
								// stored for an earlier one.
								configs.put(Plugin.getParamValueString(extension,
										KEY_ITEM), params);
							}
							// Logs the running count after each extension is examined, including
							// skipped ones.
							logger.debug(ResourceUtil.getString("init.onloadPlugin",
									"tic-core-init")
									+ configs.size()
									+ ResourceUtil.getString("init.ge",
											"tic-core-init"));
						}
					}
					FLAG_INIT = true;
				}
			}
		}
		return configs;
	}

	/**
	 * Returns null when no loaded module has this key.
	 */
	public static Map<String, String> getConfigByKey(String moduleKey) {
		getConfigs();
		return configs.get(moduleKey);
	}

	/**
	 * Behaves the same as getConfigByKey: it triggers the load, then does a plain lookup.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getContainConfigByKey(String moduleKey) {
		getConfigs();
		return configs.get(moduleKey);
	}

	/**
	 * Throws when the module is unknown or has no modulePath.
	 */
	public static String getModulePath(String moduleKey) {
		getConfigs();
		Map<String, String> moduleInfoMap = configs.get(moduleKey);
		if (moduleInfoMap != null && moduleInfoMap.get("modulePath") != null) {
			return moduleInfoMap.get("modulePath").toString();
		} else {
			throw new KmssRuntimeException(new KmssMessage("未配置模块路径"));
		}
	}

	/**
	 * For example, modulePath "/demo" and exportFileZip "out.zip" yield INIT_PATH +
	 * "/demo/out.zip". The directory INIT_PATH + "/demo" is created first if it does not exist.
	 */
	public static String getExportPath(String moduleKey) {
		getConfigs();
		Map<String, String> moduleInfoMap = configs.get(moduleKey);
		if (moduleInfoMap != null && moduleInfoMap.get("modulePath") != null
				&& moduleInfoMap.get("exportFileZip") != null) {
			String fileDir = ITicCoreInoutdataService.INIT_PATH
					+ moduleInfoMap.get("modulePath").toString();
			File f = new File(fileDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			return ITicCoreInoutdataService.INIT_PATH
					+ moduleInfoMap.get("modulePath").toString() + "/"
					+ moduleInfoMap.get("exportFileZip").toString();
		} else {
			throw new KmssRuntimeException(new KmssMessage("未配置下载路径"));
		}
	}

	/**
	 * Returns only the bare file name, without the INIT_PATH and modulePath prefix that
	 * getExportPath adds.
	 */
	public static String getExportFileZip(String moduleKey) {
		getConfigs();
		Map<String, String> moduleInfoMap = configs.get(moduleKey);
		if (moduleInfoMap != null && moduleInfoMap.get("exportFileZip") != null) {
			return moduleInfoMap.get("exportFileZip").toString();
		} else {
			throw new KmssRuntimeException(new KmssMessage("未配置下载路径"));
		}
	}


	/**
	 * Builds the path the same way as getExportPath, using uploadFileZip in place of
	 * exportFileZip.
	 */
	public static String getUploadPath(String moduleKey) {
		getConfigs();
		Map<String, String> moduleInfoMap = configs.get(moduleKey);
		if (moduleInfoMap != null && moduleInfoMap.get("modulePath") != null
				&& moduleInfoMap.get("uploadFileZip") != null) {
			String fileDir = ITicCoreInoutdataService.INIT_PATH
					+ moduleInfoMap.get("modulePath").toString();
			File f = new File(fileDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			return ITicCoreInoutdataService.INIT_PATH
					+ moduleInfoMap.get("modulePath").toString() + "/"
					+ moduleInfoMap.get("uploadFileZip").toString();
		} else {
			throw new KmssRuntimeException(new KmssMessage("未配置下载路径"));
		}
	}

	public static String getUploadFileZip(String moduleKey) {
		getConfigs();
		Map<String, String> moduleInfoMap = configs.get(moduleKey);
		if (moduleInfoMap != null && moduleInfoMap.get("uploadFileZip") != null) {
			return moduleInfoMap.get("uploadFileZip").toString();
		} else {
			throw new KmssRuntimeException(new KmssMessage("未配置下载路径"));
		}
	}

	/**
	 * No separator is inserted between modulePath and parentPath: "/demo" and "/files" give
	 * INIT_PATH + "/demo/files/". Only the module directory is created, not the parentPath
	 * subdirectory.
	 */
	public static String getTargetPath(String moduleKey) {
		getConfigs();
		Map<String, String> moduleInfoMap = configs.get(moduleKey);
		if (moduleInfoMap != null && moduleInfoMap.get("modulePath") != null
				&& moduleInfoMap.get("parentPath") != null) {
			String fileDir = ITicCoreInoutdataService.INIT_PATH
					+ moduleInfoMap.get("modulePath").toString();
			File f = new File(fileDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			return ITicCoreInoutdataService.INIT_PATH
					+ moduleInfoMap.get("modulePath").toString()
					+ moduleInfoMap.get("parentPath").toString() + "/";
		} else {
			throw new KmssRuntimeException(new KmssMessage("未配置下载路径"));
		}
	}

	/**
	 * Returns parentPath as configured, without any prefix or trailing slash.
	 */
	public static String getParentPath(String moduleKey) {
		getConfigs();
		Map<String, String> moduleInfoMap = configs.get(moduleKey);
		if (moduleInfoMap != null && moduleInfoMap.get("parentPath") != null) {
			return moduleInfoMap.get("parentPath").toString();
		} else {
			throw new KmssRuntimeException(new KmssMessage("未配置下载路径"));
		}
	}

	/**
	 * Throws when the module is unknown or has no confPath.
	 */
	public static String getConfPath(String moduleKey) {
		getConfigs();
		Map<String, String> moduleInfoMap = configs.get(moduleKey);
		if (moduleInfoMap != null && moduleInfoMap.get("confPath") != null) {
			return moduleInfoMap.get("confPath").toString();
		} else {
			throw new KmssRuntimeException(new KmssMessage("未配置下载路径"));
		}
	}
	/**
	 * Throws when the module is unknown or has no busiCateClass.
	 */
	public static String getBusiCateClass(String moduleKey) {
		getConfigs();
		Map<String, String> moduleInfoMap = configs.get(moduleKey);
		if (moduleInfoMap != null && moduleInfoMap.get("busiCateClass") != null) {
			return moduleInfoMap.get("busiCateClass").toString();
		} else {
			throw new KmssRuntimeException(new KmssMessage("未配置分类"));
		}
	}
}
