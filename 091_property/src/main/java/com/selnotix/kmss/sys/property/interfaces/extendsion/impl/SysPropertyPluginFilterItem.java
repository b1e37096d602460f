/*
 * Collects module-filter beans that are named in plugin configuration. Each init call looks up one
 * Spring bean by the serviceName parameter and appends it, so one instance can gather several
 * filters. result returns the accumulated list.
 */
package com.selnotix.kmss.sys.property.interfaces.extendsion.impl;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyModuleFilter;
import com.selnotix.kmss.sys.property.interfaces.extendsion.ISysPropertyPlugin;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 扩展点:模块过滤
 *
 */
public class SysPropertyPluginFilterItem implements ISysPropertyPlugin {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private final String serviceName = "serviceName";

	private List<ISysPropertyModuleFilter> result = new ArrayList<ISysPropertyModuleFilter>();

	public SysPropertyPluginFilterItem() {
		super();
	}

	public void init(IExtension extension) {
		if (extension == null) {
			return;
		}
		String beanName = Plugin.getParamValueString(extension, serviceName);
		if (StringUtils.isBlank(beanName)) {
			return;
		}
		// A missing bean, or one that does not implement the filter interface, is logged and
		// skipped, and init then returns normally.
		try {
			ISysPropertyModuleFilter bean = (ISysPropertyModuleFilter) SpringBeanUtil
					.getBean(beanName);
			result.add(bean);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T result() {
		// Returns the live list, not a copy; the caller must assign it to a List of module
		// filters.
		return (T) result;
	}
}
