package com.selnotix.kmss.km.smissive.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

/**
 * Settings of the smissive module (body image display, load type and the portlet cache), stored as
 * an application config keyed by this class. Missing cache values read as 10 elements in memory,
 * 200 search count and cache type 2; they are not written into the data map.
 */
public class KmSmissiveConfig extends BaseAppConfig {

	public KmSmissiveConfig() throws Exception {
		super();
	}

	public int getMaxElementsInMemory() {
		return StringUtil.getIntFromString(getDataMap().get("maxElementsInMemory"), 10);
	}

	public int getCacheSearchCount() {
		return StringUtil.getIntFromString(getDataMap().get("cacheSearchCount"), 200);
	}

	public int getCacheType() {
		return StringUtil.getIntFromString(getDataMap().get("cacheType"), 2);
	}

	@Override
	public String getJSPUrl() {
		return "/km/smissive/km_smissive_config/kmSmissiveConfig_edit.jsp";
	}
}
