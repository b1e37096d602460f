/*
 * Stores the vote module's settings for in-memory cache size, search cache count and cache type.
 * The constructor writes defaults of 10, 200 and 2 into any setting whose stored value is empty.
 * The typed getters parse the stored text and fall back to those same numbers. save persists the
 * values first and then pushes the memory size and cache type to the portal cache for
 * KmVoteMainPortletService; the search count is not part of that message.
 */
package com.selnotix.kmss.km.vote.model;

import com.selnotix.kmss.km.vote.service.spring.KmVoteMainPortletService;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.portal.cache.CacheConfigMessage;
import com.selnotix.kmss.sys.portal.cache.SysPortalCacheUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 投票配置
 * 
 *
 */
public class KmVoteConfig extends BaseAppConfig {
	
	/**
	 * Defaults are written only where the stored value is empty. For example, if nothing is stored
	 * under cacheType, it becomes "2", while an existing "1" is kept.
	 */
	public KmVoteConfig() throws Exception {
		if (StringUtil.isNull(super.getValue("maxElementsInMemory"))) {
			super.setValue("maxElementsInMemory", "10");
		}
		if (StringUtil.isNull(super.getValue("cacheSearchCount"))) {
			super.setValue("cacheSearchCount", "200");
		}
		if (StringUtil.isNull(super.getValue("cacheType"))) {
			super.setValue("cacheType", "2");
		}
	}
	
	/**
	 * 返回配置页面路径
	 */
	@Override
    public String getJSPUrl() {
		return "/km/vote/km_vote_main/kmVoteMain_config.jsp";
	}
	
	public int getMaxElementsInMemory() {
		String maxElementsInMemory = getDataMap().get("maxElementsInMemory");
		// Falls back to 10, the same default the constructor writes, when
		// StringUtil.getIntFromString cannot produce a number from the stored text.
		return StringUtil.getIntFromString(maxElementsInMemory, 10);
	}
	
	public int getCacheSearchCount() {
		String cacheSearchCount = getDataMap().get("cacheSearchCount");
		return StringUtil.getIntFromString(cacheSearchCount, 200);
	}
	
	public int getCacheType() {
		String cacheType = getDataMap().get("cacheType");
		return StringUtil.getIntFromString(cacheType, 2);
	}
	
	@Override
	public void save() throws Exception {
		// The values are stored first; the cache message is then built from this object's getters.
		super.save();
		// 更新缓存
		CacheConfigMessage configMessage = new CacheConfigMessage(
		        new String[]{KmVoteMainPortletService.class.getName()});
		// Only the memory size and cache type are sent; cacheSearchCount is not part of the
		// update.
		configMessage.setMaxElementsInMemory(this.getMaxElementsInMemory());
		configMessage.setCacheType(this.getCacheType());
		SysPortalCacheUtil.updateCacheConfig(configMessage);
	}
}
