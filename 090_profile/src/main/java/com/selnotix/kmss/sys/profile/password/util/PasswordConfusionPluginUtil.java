/*
 * Lazily loads two maps from the plugin extension point, each mapping a key to an implementation
 * name: one for encrypt items, one for decrypt items. Each getter checks its map, rechecks it
 * under the class lock, and builds a new map from the "key" and "impl" parameters of every
 * matching extension. It then publishes that map by swapping the reference, so readers see either
 * the old map or a fully filled one.
 */
package com.selnotix.kmss.sys.profile.password.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

public class PasswordConfusionPluginUtil {
	private static final String EXTENSION_ID = "com.selnotix.kmss.sys.profile.password.confusion";
	private static final String ITEM_ENCRYPT = "encrypt";
	private static final String ITEM_DECRYPT = "decrypt";
	/**
	 * Volatile so that a map assigned inside the lock is visible to threads reading outside it.
	 */
	private static volatile Map<String, String> encryptConfigs = new HashMap<String, String>();
	private static volatile Map<String, String> decryptConfigs = new HashMap<String, String>();
	
	public static Map<String, String> getEncryptConfigs() {
		// Emptiness is the only "not loaded" signal, so if no extension is registered, every call
		// takes the lock and reloads.
		if (encryptConfigs.isEmpty()) {
			synchronized (PasswordConfusionPluginUtil.class) {
				if (encryptConfigs.isEmpty()) {
					IExtension[] extensions = Plugin.getExtensions(EXTENSION_ID, "*", ITEM_ENCRYPT);
					Map<String, String> configs = new HashMap<String, String>();
					for (IExtension extension : extensions) {
						String key = Plugin.getParamValueString(extension, "key");
						String impl = Plugin.getParamValueString(extension, "impl");
						// When two extensions share a key, the later one in the array overwrites
						// the earlier.
						configs.put(key, impl);
					}
					encryptConfigs = configs;
				}
			}
		}
		return encryptConfigs;
	}
	
	public static Map<String, String> getDecryptConfigs() {
		if (decryptConfigs.isEmpty()) {
			synchronized (PasswordConfusionPluginUtil.class) {
				if (decryptConfigs.isEmpty()) {
					IExtension[] extensions = Plugin.getExtensions(EXTENSION_ID, "*", ITEM_DECRYPT);
					Map<String, String> configs = new HashMap<String, String>();
					for (IExtension extension : extensions) {
						String key = Plugin.getParamValueString(extension, "key");
						String impl = Plugin.getParamValueString(extension, "impl");
						configs.put(key, impl);
					}
					decryptConfigs = configs;
				}
			}
		}
		return decryptConfigs;
	}
}
