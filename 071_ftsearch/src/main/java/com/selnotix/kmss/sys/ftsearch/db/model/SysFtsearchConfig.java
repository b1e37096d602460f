/*
 * Keeps full-text search settings as a name-to-value map, stored in the application config service
 * under this class's fully qualified name. The constructor loads the map through the Spring bean.
 * getValue and setValue read and change it only in memory, under the instance lock. Nothing is
 * kept until save writes the whole map back under the same key. The model name is one entry in
 * that map.
 */
package com.selnotix.kmss.sys.ftsearch.db.model;

import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

public class SysFtsearchConfig {
	private ISysAppConfigService sysAppConfigService = null;

	private Map dataMap = null;

	public SysFtsearchConfig() throws Exception {
		sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
				.getBean("sysAppConfigService");
		dataMap = sysAppConfigService.findByKey(this.getClass().getName());
	}

	public String getJSPUrl() {
		return "/sys/ftsearch/sys_ftsearch_config/sysFtsearchConfig_edit.jsp";
	}

	/**
	 * 取值
	 * 
	 * @param name
	 *            名称
	 * @return
	 */
	public synchronized String getValue(String name) {
		return (String) dataMap.get(name);
	}

	/**
	 * 赋值
	 * 
	 * @param name
	 *            名称
	 * @param value
	 *            值
	 */
	public synchronized void setValue(String name, String value) {
		dataMap.put(name, value);
	}

	/**
	 * 保存
	 * 
	 * @throws Exception
	 */
	public synchronized void save() throws Exception {
		sysAppConfigService.add(this.getClass().getName(), dataMap);
	}

	public String getFtSearchModelName() {
		return this.getValue("ftSearchModelName");
	}

	public void setFtSearchModelName(String ftSearchModelName) {
		this.setValue("ftSearchModelName", ftSearchModelName);
	}
}
