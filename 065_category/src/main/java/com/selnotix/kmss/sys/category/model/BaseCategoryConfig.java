/*
 * Keeps one category configuration as a key/value map that the constructor loads from the category
 * config service. getValue and setValue read and change entries in that map, and save writes the
 * whole map back through the same service. Subclasses only supply the address of their settings
 * page.
 */
package com.selnotix.kmss.sys.category.model;

import com.selnotix.kmss.sys.category.service.ISysCategoryConfigService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

public abstract class BaseCategoryConfig {
	private Map dataMap;

	private static ISysCategoryConfigService sysCategoryConfigService;

	public BaseCategoryConfig() throws Exception {
		// 装载数据
		dataMap = getSysCategoryConfigService().findByKey();
	}

	protected String getValue(String key) {
		return (String) dataMap.get(key);
	}

	protected void setValue(String key, String value) {
		dataMap.put(key, value);
	}

	/**
	 * 保存配置数据
	 * 
	 * @throws Exception
	 */
	public void save() throws Exception {
		getSysCategoryConfigService().add(dataMap);
	}

	/**
	 * 配置界面地址
	 * 
	 * @return
	 */
	public abstract String getJSPUrl();

	public Map getDataMap() {
		return dataMap;
	}

	/**
	 * Fetches the Spring bean on first use and keeps it in a static field, so every subclass and
	 * instance shares one lookup.
	 */
	private static ISysCategoryConfigService getSysCategoryConfigService() {
		if (sysCategoryConfigService == null) {
			sysCategoryConfigService = (ISysCategoryConfigService) SpringBeanUtil
					.getBean("sysCategoryConfigService");
		}
		return sysCategoryConfigService;
	}
}
