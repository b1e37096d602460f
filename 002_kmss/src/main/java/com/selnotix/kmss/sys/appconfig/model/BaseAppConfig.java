/*
 * Base for configuration objects that are stored under their concrete class name. Each instance
 * starts with a private copy of the cached map for its class, and subclasses read and write
 * entries through getValue and setValue. save writes the map through the service and then evicts
 * the cache entry, so the next instance reloads fresh data. The service reference shared with
 * BaseAppconfigCache is looked up from Spring the first time any instance is built.
 */
package com.selnotix.kmss.sys.appconfig.model;

import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAppConfig {
	private Map<String, String> dataMap = null;

	// 二级Cache保存值 不包括无数据的情况下
	public BaseAppConfig() throws Exception {
		// The cache loader returns null while this static reference is unset, so it is filled
		// before the first cache read below.
		if (BaseAppconfigCache.sysAppConfigService == null) {
			BaseAppconfigCache.sysAppConfigService = (ISysAppConfigService) SpringBeanUtil.getBean("sysAppConfigService");
		}
		// The copy keeps edits local to this instance until save; the HashMap copy constructor
		// throws NullPointerException if the cache hands back null, which is why the cache must
		// always yield a map.
		dataMap = new HashMap<String, String>(BaseAppconfigCache.getCacheData(this.getClass().getName()));
	}

	protected String getValue(String key) {
		return this.dataMap.get(key);
	}

	protected void setValue(String key, String value) {
		this.dataMap.put(key, value);
	}

	public abstract String getJSPUrl();

	/**
	 * 返回配置项数据
	 *
	 * @return
	 */
	public Map<String, String> getDataMap() {
		return dataMap;
	}

	/**
	 * 自定义模型描述信息 在自定义日志和文档记录中使用
	 * @return
	 */
	public String getModelDesc() {
		return ResourceUtil.getString("sys-appconfig:table.sysAppConfig");
	}
	
	/**
	 * 根据classname获取系统全局应用配置对象
	 * @param baseAppConfigClassName
	 * @return
	 */
	public static BaseAppConfig getAppConfigByClassName(String baseAppConfigClassName){
		// Returns null when the class is absent, is not a BaseAppConfig subtype, or cannot be
		// built through a no-argument constructor (abstract classes included); any Throwable,
		// constructor failures included, is swallowed.
		BaseAppConfig baseAppConfig = null;
		try {
			Class aClass = ClassUtils.forNameNullable(baseAppConfigClassName);
			if (aClass != null && BaseAppConfig.class.isAssignableFrom(aClass)) {
				baseAppConfig = BaseAppConfig.class.cast(aClass.newInstance());
			}
		} catch (Throwable e) {
			// do nothing
		}
		return baseAppConfig;
	}
	
	/**
	 * 存储Map对象值
	 * 
	 * @throws Exception
	 */
	public void save() throws Exception {
		// 支持自定义日志
		if (UserOperHelper.allowLogOper("sysAppConfigUpdate", "*")) {
			UserOperHelper.setEventType(ResourceUtil.getString("sys-appconfig:module.sys.appconfig"));
			UserOperHelper.setModelNameAndModelDesc(this.getClass().getName(), getModelDesc());
		}
		// The data is stored before the cache entry is removed, so the reload triggered by the
		// next read sees the new values.
		BaseAppconfigCache.sysAppConfigService.add(this.getClass().getName(), this.dataMap);
		BaseAppconfigCache.update(getClass().getName());

	}
}
