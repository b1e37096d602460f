/*
 * Serves a home-page list by reading permission-free rows from a KmssCache and filtering them for
 * the current user. The cache's loader is registered in the constructor on the config for this
 * class. When the cache holds nothing, or fewer visible rows than requested, getDataList queries
 * the database instead.
 */
package com.selnotix.kmss.sys.cache.test;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把不需要权限的数据通过缓存来查询，有权限的数据，由缓存以及实时查询结果来查询。
 * 
 * 例如：下方的示例，首页的最新通知是所有人可见的，数据结构为List&lt;Map&gt;，key为栏目分类id
 * 
 */
public class CacheLoaderDemo implements IXMLDataBean {


	public CacheLoaderDemo(){
		// The config is looked up by class, and getDataFromCache builds its cache with the same
		// class, so its gets use this loader.
		CacheConfig config = CacheConfig.get(CacheLoaderDemo.class);
		//把不需要权限的数据，通过缓存来查询
		config.setCacheLoader(new CacheLoader(){
			@Override
			public Object load(String key) throws Exception {
				return loadNoAuthData(key);
			}
		});
	}
	private List<Map<String,Object>> loadNoAuthData(String key){
		//根据cateid来查询不需要进行权限过滤的数据，返回List<Map>
		return new ArrayList<Map<String,Object>>();
	}


	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		//根据分类id，返回指定范围的首页数据，此方法要兼容缓存取值以及数据库去值两种方法的返回格式
		//首先查询不需要进行权限过滤的数据
		String key = requestInfo.getParameter("cateid");
		String s_size = requestInfo.getParameter("rowsize");
		// A missing rowsize defaults to 8; a non-numeric value makes Integer.valueOf throw.
		int size = StringUtil.isNull(s_size) ? 8 : Integer.valueOf(s_size);
		List<Map<String,String>> result = getDataFromCache(key,size);
		if(result == null)
			result = getDataFromDb(key,size);
		return result;
	}
	/**
	 * 
	 * @param key 获取不需要权限过滤的数据缓存
	 * @return null表明没有对应缓存数据
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String,String>> getDataFromCache(String key,int size){
		KmssCache cache = new KmssCache(CacheLoaderDemo.class);
		List<Map<String,Object>> values = (List<Map<String, Object>>) cache.get(key);
		if(values == null)	//没有对应缓存数据
			return null;
		boolean isAdmin = checkAdmin();
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		for (Map<String, Object> value : values) {
			//如果不是管理员，验证用户是否有权限查看此文档
			if(!isAdmin && !checkAuth((List<String>) value.get("auth")))
				continue;
			// Only subject is copied, so getDataFromDb has to return rows in this same format.
			Map<String,String> node = new HashMap<String,String>();
			node.put("subject", (String) value.get("subject"));
			result.add(node);
			// Example: with size 8 and only 5 visible rows, the loop ends without returning, and
			// the null sends the caller to the database.
			if(result.size() >= size)
				return result;
		}
		//数据不足时返回null，由调用方进行二次查询
		return null;
	}
	private boolean checkAdmin(){
		return true;
	}
	private boolean checkAuth(List<String> docAuthIds){
		return true;
	}
	//二次查询，数据库查询
	private List<Map<String,String>> getDataFromDb(String key,int size){
		return new ArrayList<Map<String,String>>();
	}

}
