/*
 * Finds at most one list-page query service registered under the "search" extension and caches it
 * in static fields. Both public methods trigger the lookup on first use, so either can be called
 * first. After that the cached result, which may be null, is returned.
 */
package com.selnotix.kmss.sys.property.ext;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.spi.service.QueryService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
  * 作用：扩展列表页查询
  */
public class SysPropertySearch {
	private static final Logger logger = LoggerFactory
			.getLogger(SysPropertySearch.class);
	private static QueryService serviceBean = null;
	private static boolean load = false;

	/**
	 * Sets load to true even when no extension is found, so a missing service is not searched for
	 * again and serviceBean stays null.
	 */
	private static void load(){
		IExtension ext = Plugin.getExtension(
				"com.selnotix.kmss.sys.property.ext", "*", "search");
		if (ext != null) {
			serviceBean = (QueryService) Plugin.getParamValue(ext, "serviceBean");
		}
		load = true;
	}

	public static QueryService getExtendSearchService(){
		if (!load) {
			load();
		}
		return serviceBean;
	}

	public static boolean existExtendSearchService(){
		if (!load) {
			load();
		}
		return serviceBean != null;
	}

}
