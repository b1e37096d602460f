/*
 * Collects, from plugin extensions, a map from model name to the Spring service bean that performs
 * the module update check for that model. init runs once per matching extension and adds at most
 * one entry. result returns the same accumulated map, so callers see every entry added by earlier
 * init calls.
 */
package com.selnotix.kmss.component.bklink.service.spring;

import com.selnotix.kmss.component.bklink.service.ICompBkLinkPluginParse;
import com.selnotix.kmss.component.bklink.service.ICompBklinkModuleUpdateCheckService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompBkLinkModuleUpdateCheckPluginParse implements ICompBkLinkPluginParse {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private final String itemName = "moduleBklinkCheckUpdate";
	private final String fdModelName = "fdModelName";
	private final String fdService = "fdService";
	/**
	 * Shared across all init calls. A later extension with the same model name replaces the
	 * earlier service.
	 */
	private Map<String, ICompBklinkModuleUpdateCheckService> itemMap = new HashMap<>();

	@Override
	public void init(IExtension extension) {
		final String fdModelName = Plugin.getParamValueString(extension, this.fdModelName);
		final String serviceName = Plugin.getParamValueString(extension, fdService);
		if (StringUtils.isBlank(fdModelName) || StringUtils.isBlank(serviceName)) {
			return;
		}
		try {
			ICompBklinkModuleUpdateCheckService compBklinkModuleUpdateCheckService = (ICompBklinkModuleUpdateCheckService) SpringBeanUtil.getBean(serviceName);
			itemMap.put(fdModelName, compBklinkModuleUpdateCheckService);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public <T> T result() {
		return (T) itemMap;
	}

}
