/*
 * Application settings for the module's portal cache: the maximum number of elements kept in
 * memory, a search count and a cache type. The constructor fills empty settings with defaults, and
 * the getters parse them as integers. Saving also sends the memory size and cache type to the
 * portal cache layer, keyed by the main service class name.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.km.pindagate.service.spring.KmPindagateMainServiceImp;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.portal.cache.CacheConfigMessage;
import com.selnotix.kmss.sys.portal.cache.SysPortalCacheUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class KmPindagateCacheConfig extends BaseAppConfig {

	
	/**
	 * Each empty setting gets its default ("10", "200", "2"), which is written back with setValue.
	 * After construction the data map holds a value for every key, even if nothing was configured.
	 */
	public KmPindagateCacheConfig() throws Exception {
		super();
		String str = "";
		str = super.getValue("maxElementsInMemory");
		if (StringUtil.isNull(str)) {
			str = "10";
		}
		super.setValue("maxElementsInMemory", str);
		
		str = super.getValue("cacheSearchCount");
		if (StringUtil.isNull(str)) {
			str = "200";
		}
		super.setValue("cacheSearchCount", str);
		
		str = super.getValue("cacheType");
		if (StringUtil.isNull(str)) {
			str = "2";
		}
		super.setValue("cacheType", str);
	}
	
	/**
	 * If the stored text cannot be parsed, StringUtil.getIntFromString returns the fallback. The
	 * fallbacks match the constructor defaults, e.g. 10 here.
	 */
	public int getMaxElementsInMemory(){
		 String maxElementsInMemory = getDataMap()
		    .get("maxElementsInMemory");
		    return StringUtil.getIntFromString(maxElementsInMemory, 10);
	}
	
	public int getCacheSearchCount(){
		 String cacheSearchCount = getDataMap()
		    .get("cacheSearchCount");
		    return StringUtil.getIntFromString(cacheSearchCount, 200);
	}
	
	public int getCacheType(){
		 String cacheType = getDataMap().get("cacheType");
		    return StringUtil.getIntFromString(cacheType, 2);
	}
	
	/**
	 * The settings are stored first and then pushed to the portal cache. Only the memory size and
	 * cache type are sent; cacheSearchCount is not part of the message.
	 */
	@Override
	public void save() throws Exception {
		super.save();
		CacheConfigMessage configMessage = new CacheConfigMessage(
				new String[] { KmPindagateMainServiceImp.class
						.getName() });
		configMessage.setMaxElementsInMemory(getMaxElementsInMemory());
		configMessage.setCacheType(getCacheType());
		SysPortalCacheUtil.updateCacheConfig(configMessage);
	}
	
	public String getModelDesc() {
		return ResourceUtil
				.getString("km-pindagate:kmPindagate.tree.parameter.portal.config");
	}

	public String getJSPUrl() {
		return "/km/pindagate/km_pindagate_config/kmPindagateCacheConfig_edit.jsp";
	}
	
}
