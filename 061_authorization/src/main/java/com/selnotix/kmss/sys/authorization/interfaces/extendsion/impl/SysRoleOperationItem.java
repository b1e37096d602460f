/*
 * Builds a lookup from module path to handler service out of plugin extension parameters. Each
 * init call reads modulePath and serviceName from one extension, fetches the named Spring bean as
 * an ISysInitAuthorizationHandleService, and registers it under every path in the list. result
 * then hands back that accumulated map.
 */
package com.selnotix.kmss.sys.authorization.interfaces.extendsion.impl;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authorization.interfaces.extendsion.ISysAuthorizationPlugin;
import com.selnotix.kmss.sys.authorization.interfaces.extendsion.ISysInitAuthorizationHandleService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysRoleOperationItem implements ISysAuthorizationPlugin {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Filled across all init calls on this instance. A later extension that names a path already
	 * present replaces the earlier handler for it.
	 */
	private Map<String, ISysInitAuthorizationHandleService> itemMap = new HashMap<>();
	private final String ITEM_NAME = "roleOperation";
	private final String MODULE_PATH = "modulePath";
	private final String SERVICE_NAME = "serviceName";

	@Override
	public void init(IExtension extension) {
		String modulePath = Plugin.getParamValueString(extension, MODULE_PATH);
		String serviceName = Plugin.getParamValueString(extension, SERVICE_NAME);
		// An extension that lacks either parameter, or has only whitespace in it, is skipped
		// silently.
		if (StringUtils.isBlank(modulePath) || StringUtils.isBlank(serviceName)) {
			return;
		}
		try {
			ISysInitAuthorizationHandleService sysInitAuthorizationHandleService = (ISysInitAuthorizationHandleService) SpringBeanUtil.getBean(serviceName);
			// In commons-lang3 each character of the second argument is a separator, so commas and
			// semicolons split the list and runs of separators give no empty tokens; for example
			// "a,b;c" yields three paths.
			String[] paths = StringUtils.split(modulePath, "[,;]");
			for (String path : paths) {
				itemMap.put(path, sysInitAuthorizationHandleService);
			}
		} catch (Exception e) {
			// A failed bean lookup or cast is only logged. No path from this extension is
			// registered, and entries from earlier extensions stay.
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public <T> T result() {
		// Returns the live map itself. The cast is unchecked, so the caller must read it as
		// Map<String, ISysInitAuthorizationHandleService>.
		return (T) itemMap;
	}
}
