/*
 * Forwards saves to the DAO. For reads, it prefers the map of a BaseAppConfig subclass whose class
 * name equals the key and falls back to a DAO query otherwise.
 */
package com.selnotix.kmss.sys.appconfig.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.appconfig.dao.ISysAppConfigDao;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统应用配置管理服务，主要用于系统级以下的应用配置缓存和统一管理。
 */
public class SysAppConfigServiceImp extends BaseServiceImp implements ISysAppConfigService {
	
	private static final Logger logger = LoggerFactory.getLogger(SysAppConfigServiceImp.class);

	@Override
	public void add(String fdKey, Map dataMap) throws Exception {
		((ISysAppConfigDao) this.getBaseDao()).add(fdKey, dataMap);
	}

	@Override
	public Map findByKey(String fdKey) throws Exception {
		// 如果可以通过反射获得并且初始化获得相应的对象，则通过getDataMap方法取值，否则 通过dao查库的方式获取配置
		BaseAppConfig appConfigByClassName = BaseAppConfig.getAppConfigByClassName(fdKey);
		// Building the instance runs the BaseAppConfig constructor, so this map comes from
		// BaseAppconfigCache, whose loader itself calls the DAO's findByKey on a miss.
		if(appConfigByClassName != null){
			Map<String, String> dataMap = appConfigByClassName.getDataMap();
			if(dataMap != null){
				return dataMap;
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("无法通过反射得到" + fdKey + "对象，即将通过查库的方式获取配置，请相关业务侧调整配置获取策略，使用BaseAppConfig模式");
		}
		// Reached for keys that do not name an instantiable BaseAppConfig subclass, and for
		// instances whose map is null.
		return ((ISysAppConfigDao) this.getBaseDao()).findByKey(fdKey);
	}
}
