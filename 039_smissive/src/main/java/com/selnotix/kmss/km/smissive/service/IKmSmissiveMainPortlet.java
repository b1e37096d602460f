/*
 * Base class for portlet data beans that answer list requests from a cache keyed per request and
 * fall back to a live, permission-checked query. At startup, afterContextLoaded copies the cache
 * settings from KmSmissiveConfig into the CacheConfig of the subclass's portlet class. It also
 * registers a loader that fills the cache through getListWithOutAuth. On each request, getDataList
 * routes mobile requests, and any request whose cache lookup is null or empty, to getListWithAuth.
 * For other requests it narrows the cached rows with filterCacheData, and re-queries only when the
 * count looks unreliable. Subclasses supply the key, both queries, the filter and the expected row
 * count.
 */
package com.selnotix.kmss.km.smissive.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.spring.core.ContextLoadedListener;
import com.selnotix.kmss.km.smissive.model.KmSmissiveConfig;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 简版公文门户部件查询实现
 */
public abstract class IKmSmissiveMainPortlet implements IXMLDataBean, ContextLoadedListener {
	private static final Log logger = LogFactory.getLog(IKmSmissiveMainPortlet.class);
	/**
	 * 获取Portlet Class，设计期缓存配置时使用
	 */
	protected abstract Class getPortletClass();
	/**
	 * 获取缓存key值
	 * @param requestInfo 界面请求参数
	 * @return 根据请求参数拿到该缓存的key值
	 */
	protected abstract String getCacheKey(RequestContext requestInfo);
	/**
	 * 系统启动后，不获取权限信息的查询
	 * @param cacheKey 缓存的key值
	 * @return 系统启动后该方法不获取权限信息，直接查询数据放入缓存
	 * @throws Exception 异常信息
	 */
	protected abstract List getListWithOutAuth(String cacheKey) throws Exception;
	/**
	 * 获取权限信息的查询，供缓存无法满足请求时实时查询调用
	 * @param requestInfo 界面请求参数
	 * @return 根据界面请求获取到权限的实例
	 * @throws Exception 异常信息
	 */
	protected abstract List getListWithAuth(RequestContext requestInfo) throws Exception;
	/**
	 * 缓存数据过滤查询
	 * @param requestInfo 界面请求参数
	 * @param resultList 缓存的所有数据实例
	 * @return 过滤后的数据实例
	 * @throws Exception 异常信息
	 */
	protected abstract List filterCacheData(RequestContext requestInfo, List resultList) throws Exception;
	/**
	 * 获取计划查询数量
	 * @param requestInfo 界面请求参数
	 * @return 根据界面请求参数拿到请求的数据条数
	 */
	protected abstract int getRowSize(RequestContext requestInfo);
	@SuppressWarnings("rawtypes")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String isMportal = requestInfo.getParameter("mPortal");
		// 移动门户应用的移动筛选，走实时查询
		if (StringUtil.isNotNull(isMportal)) {
			if (logger.isDebugEnabled()) {
				logger.debug("简版公文门户部件移动端, 执行实时查询");
			}
			return getListWithAuth(requestInfo);
		}
		List resultList = getCacheData(requestInfo);
		// 缓存中没有数据时，走实时查询
		if (ArrayUtil.isEmpty(resultList)) {
			if (logger.isDebugEnabled()) {
				logger.debug("简版公文门户部件缓存没有数据, 执行实时查询");
			}
			return getListWithAuth(requestInfo);
		}
		// 对缓存数据进一步过滤
		int cacheSize = resultList.size();
		resultList = filterCacheData(requestInfo, resultList);
		int rowSize = getRowSize(requestInfo);
		// 如果缓存中数据不足时，同时缓存总人数等于阀值数时才查询
		if (rowSize != resultList.size() && cacheSize == new KmSmissiveConfig().getCacheSearchCount()) {
			if (logger.isDebugEnabled()) {
				logger.debug(
						"简版公文门户部件数据【缓存命中率不够，需要实时查询】，命中的数量：" + resultList.size() + "，请求需要的数量：" + rowSize);
			}
			return getListWithAuth(requestInfo);
		}
		return resultList;
	}
	// 获取缓存
	@SuppressWarnings({"rawtypes", "unchecked" })
	protected List getCacheData(RequestContext requestInfo) {
		outputPortletCacheConfigLog(requestInfo);
		// A new KmssCache is built per call for the portlet class, and it depends on the
		// configuration and loader set up in afterContextLoaded.
		KmssCache cache = new KmssCache(getPortletClass());
		String cacheKey = getCacheKey(requestInfo);
		// The lookup may return null, which getDataList treats as empty.
		List resultList = (List) cache.get(cacheKey);
		if (logger.isDebugEnabled()) {
			KMSSUser kmssUser = UserUtil.getKMSSUser();
			int cacheSize = 0;
			if (resultList != null) {
				cacheSize = resultList.size();
			}
			logger.debug("从缓存中获取数据，缓存KEY = " + cacheKey + ", 缓存数据量：" + cacheSize + ", 当前用户：" + kmssUser.getUserName());
		}
		return resultList;
	}
	private void outputPortletCacheConfigLog(RequestContext requestInfo) {
		// Logging needs both debug level and a cacheConfig request parameter, so normal requests
		// skip the configuration read.
		if (logger.isDebugEnabled() && StringUtil.isNotNull(requestInfo.getParameter("cacheConfig"))) {
			CacheConfig config = CacheConfig.get(getPortletClass());
			try {
				// cacheType 1, 2 and 3 map to the labels shown, and any other value prints "-".
				// The try block covers the threshold read, which can throw.
				logger.debug("【简版公文缓存配置】缓存最大内存数量：" + config.maxElementsInMemory + "，缓存类型：" + (config.cacheType==1?"本地(Ehcache)":config.cacheType==2?"集群(Ehcache)":config.cacheType==3?"Redis":"-") + "，缓存查询数量：" + new KmSmissiveConfig().getCacheSearchCount());
			} catch (Exception e) {
				logger.error("初始化简版公文数据缓存配置失败：", e);
			}
		}
	}
	// 获取portlet的SQL查询结果集缓存的数量阀值
	protected int getCacheSearchCount() throws Exception {
		int cacheSearchCount = 0;
		try {
			KmSmissiveConfig cacheConfig = new KmSmissiveConfig();
			cacheSearchCount = cacheConfig.getCacheSearchCount();
			return cacheSearchCount;
		} catch (Exception e) {
			logger.error("初始化简版公文数据缓存配置失败：", e);
			throw e;
		}
	}
	@Override
	public void afterContextLoaded() {
		CacheConfig config = CacheConfig.get(getPortletClass());
		// 读取Cache配置项
		try {
			// 简版公文配置
			KmSmissiveConfig cacheConfig = new KmSmissiveConfig();
			config.maxElementsInMemory = cacheConfig.getMaxElementsInMemory();
			config.cacheType = cacheConfig.getCacheType();
			if (logger.isDebugEnabled()) {
				logger.debug("正在初始化简版公文门户数据缓存配置【maxElementsInMemory="
						+ config.maxElementsInMemory + "，cacheType="
						+ config.cacheType + "】");
			}
		} catch (Exception e) {
			// If reading the settings fails, the config keeps whatever values it already had, and
			// startup continues.
			logger.error("初始化简版公文数据缓存配置失败：", e);
		}
		// 数据加载
		config.setCacheLoader(new CacheLoader(){
			@Override
			public Object load(String key) throws Exception {
				return getListWithOutAuth(key);
			}
		});
	}
}
