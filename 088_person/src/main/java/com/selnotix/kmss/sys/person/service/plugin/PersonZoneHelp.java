/*
 * Resolves two pluggable services from the person extension point: PersonInfoService under
 * "infoBean" and PersonImageService under "imageBean". It also lists the candidates for form
 * options. The configured choice is read from settings once, when the class loads. If no choice is
 * set, the first extension with a "service" element is used; otherwise only the extension whose
 * service value equals the setting. The resolved service is cached in a static field, but a null
 * result is not cached, so the search runs again on the next call.
 */
package com.selnotix.kmss.sys.person.service.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.person.interfaces.PersonImageService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PersonZoneHelp {

	public final static String ADMIN_CFG_KEY = "sys.person.info.plugin";

	public final static String POINT = "com.selnotix.kmss.sys.person";

	public final static String POINT_ITEM = "infoBean";

	private static PersonInfoService personInfoService = null;

	/**
	 * Read once at class initialization, so a later change to this setting is not seen until the
	 * class is reloaded.
	 */
	public final static String SELECTED_EXT = ResourceUtil
			.getKmssConfigString(ADMIN_CFG_KEY);

	public static PersonInfoService getPersonInfoService() {
		if (personInfoService == null) {
			personInfoService = getPersonInfoServiceFromPlugin();
		}
		return personInfoService;
	}

	private static PersonInfoService getPersonInfoServiceFromPlugin() {
		// True when no extension is configured; then the first service found is accepted without
		// comparing values.
		boolean first = StringUtil.isNull(SELECTED_EXT);
		IExtension[] exts = getExtensions(POINT_ITEM);
		if (exts == null || exts.length == 0) {
			return null;
		}
		for (IExtension ext : exts) {
			for (IConfigurationElement cfg : ext.getChildren()) {
				if ("service".equals(cfg.getAttribute("name"))) {
					// Every child named "service" is checked, so a non-matching one in an
					// extension does not stop the search of later children or extensions.
					if (!first && !SELECTED_EXT.equals(cfg.getAttribute("value"))) {
						continue;
					}
					return (PersonInfoService) Plugin.getParamValue(ext, "service");
				}
			}
		}
		return null;
	}

	private static IExtension[] getExtensions(String item) {
		return Plugin.getExtensionsIncludeGlobal(POINT, "*", item);
	}

	/**
	 * Maps each extension's "service" value to its "message" value as text, for both info and
	 * image items; a later extension with the same service value replaces an earlier one.
	 */
	public static Map<String, String> getOptions(String item) {
		IExtension[] exts = getExtensions(item);
		Map<String, String> opts = new HashMap<>();
		for (IExtension ext : exts) {
			opts.put(Plugin.getParamValueString(ext, "service"),
					Plugin.getParamValue(ext, "message").toString());
		}
		return opts;
	}

	/*
	 * 个人头像插件点
	 * */
	public final static String IMG_POINT = "com.selnotix.kmss.sys.person";
	public final static String IMG_POINT_ITEM = "imageBean";
	/**
	 * ADMIN_IMG_CFG_KEY is a compile-time constant, so reading it through the class name before
	 * its declaration already gives the key string.
	 */
	public final static String IMG_SELECTED_EXT = ResourceUtil
			.getKmssConfigString(PersonZoneHelp.ADMIN_IMG_CFG_KEY);

	private static PersonImageService personImageService = null;

	public static PersonImageService getPersonImageService() {
		if (personImageService == null) {
			personImageService = getPersonImageServiceFromPlugin();
		}
		return personImageService;
	}

	public final static String ADMIN_IMG_CFG_KEY = "sys.person.image.plugin";

	/**
	 * Same selection rule as for the info service, but uses the image item and the image setting.
	 */
	private static PersonImageService getPersonImageServiceFromPlugin() {
		boolean first = StringUtil.isNull(IMG_SELECTED_EXT);
		IExtension[] exts = getExtensions(IMG_POINT_ITEM);
		if (exts == null || exts.length == 0) {
			return null;
		}
		for (IExtension ext : exts) {
			for (IConfigurationElement cfg : ext.getChildren()) {
				if ("service".equals(cfg.getAttribute("name"))) {
					if (!first && !IMG_SELECTED_EXT.equals(cfg.getAttribute("value"))) {
						continue;
					}
					return (PersonImageService) Plugin.getParamValue(ext, "service");
				}
			}
		}
		return null;
	}
}
