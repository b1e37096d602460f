/*
 * Collects the main-control services contributed by plug-ins and caches them in a static list for
 * the life of the class. getControlBeans checks the volatile field without locking, and the
 * synchronized initializer fills it at most once. When the extension point returns nothing, the
 * cached value is an empty list.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.base.service.ISysFormMainControlService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 获取主控件插件的工具类
 */
public abstract class SysFormMainControlUtils {

	private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.xform.base.service.controls";

	private static final String PARAM_ITEM = "control";
	private static final String PARAM_MAINSERVICE = "mainService";

	private static final String EXTENSION_POINT_RANGE = "*";

	/**
	 * Marked volatile so that a thread reading it outside the lock sees the list only after it has
	 * been fully built and assigned.
	 */
	private static volatile List<ISysFormMainControlService> extControls = null;

	public static final List<ISysFormMainControlService> getControlBeans() {
		// Once the list is set, callers return without taking the lock. Only the first callers
		// race into the synchronized initializer.
		if (extControls == null) {
			initExtControls();
		}
		return extControls;
	}

	private static final synchronized void initExtControls() {
		// The check is repeated inside the lock because another thread may have finished
		// initializing while this one waited.
		if (extControls != null) {
			return;
		}
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, EXTENSION_POINT_RANGE, PARAM_ITEM);
		// A null extension array is cached as an immutable empty list, so later calls never query
		// the plug-in registry again.
		if (extensions == null) {
			extControls = Collections.emptyList();
			return;
		}
		List<ISysFormMainControlService> list = new ArrayList<ISysFormMainControlService>();
		for (IExtension ext : extensions) {
			// Each extension's "mainService" parameter is cast to the service type. Null values
			// are skipped, so the list contains only usable services.
			ISysFormMainControlService c = (ISysFormMainControlService) Plugin.getParamValue(ext, PARAM_MAINSERVICE);
			if (c != null) {
				list.add(c);
			}
		}
		extControls = list;
	}
}
