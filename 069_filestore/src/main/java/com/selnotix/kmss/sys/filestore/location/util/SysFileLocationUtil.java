package com.selnotix.kmss.sys.filestore.location.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationDirectService;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.server.SysFileLocationServerService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Picks the file store by its location key. Attachments use the key of sys.att.location, other
 * files (templates, data packages) that of sys.other.location; both default to "server", the
 * local disk under kmss.resource.path. Any other key is looked up among the "location"
 * extensions of com.selnotix.kmss.sys.filestore.location (params key, proxyServiceClassName,
 * directServiceClassName); a key that none serves falls back to "server".
 */
public class SysFileLocationUtil {

	private static final Logger logger = LoggerFactory.getLogger(SysFileLocationUtil.class);

	public static final String EXTENSION_POINT = "com.selnotix.kmss.sys.filestore.location";

	private static final SysFileLocationServerService SERVER = new SysFileLocationServerService();

	private static final ConcurrentHashMap<String, Object> SERVICES = new ConcurrentHashMap<String, Object>();

	/** The given key, or the attachment store's key when it is empty. */
	public static String getKey(String key) {
		if (StringUtil.isNotNull(key)) {
			return key;
		}
		String conf = ResourceUtil.getKmssConfigString("sys.att.location");
		return StringUtil.isNull(conf) ? SysFileLocationServerService.KEY : conf;
	}

	/** Key of the store for files other than attachments. */
	public static String getOtherFileKey() {
		String conf = ResourceUtil.getKmssConfigString("sys.other.location");
		return StringUtil.isNull(conf) ? SysFileLocationServerService.KEY : conf;
	}

	public static ISysFileLocationProxyService getProxyService() {
		return getProxyService(null);
	}

	public static ISysFileLocationProxyService getProxyService(String key) {
		Object service = getService(getKey(key), "proxyServiceClassName");
		return service instanceof ISysFileLocationProxyService ? (ISysFileLocationProxyService) service : SERVER;
	}

	/** The store for files other than attachments. */
	public static ISysFileLocationProxyService getFileService() {
		return getProxyService(getOtherFileKey());
	}

	public static ISysFileLocationDirectService getDirectService() {
		return getDirectService(null);
	}

	public static ISysFileLocationDirectService getDirectService(String key) {
		Object service = getService(getKey(key), "directServiceClassName");
		return service instanceof ISysFileLocationDirectService ? (ISysFileLocationDirectService) service : SERVER;
	}

	private static Object getService(String key, String param) {
		if (SysFileLocationServerService.KEY.equals(key)) {
			return SERVER;
		}
		String cacheKey = key + "#" + param;
		Object service = SERVICES.get(cacheKey);
		if (service != null) {
			return service;
		}
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT);
		if (point == null || point.getExtensions() == null) {
			return SERVER;
		}
		for (IExtension extension : point.getExtensions()) {
			if (!"location".equals(extension.getAttribute("name"))
					|| !key.equals(Plugin.getParamValueString(extension, "key"))) {
				continue;
			}
			String className = Plugin.getParamValueString(extension, param);
			if (StringUtil.isNull(className)) {
				break;
			}
			try {
				service = Class.forName(className).getDeclaredConstructor().newInstance();
				SERVICES.put(cacheKey, service);
				return service;
			} catch (Exception e) {
				logger.error("Cannot create the file store service " + className, e);
			}
			break;
		}
		return SERVER;
	}
}
