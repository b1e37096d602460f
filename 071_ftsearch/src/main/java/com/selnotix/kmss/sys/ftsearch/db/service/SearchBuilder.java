package com.selnotix.kmss.sys.ftsearch.db.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.ftsearch.db.forms.SysFtearchBuilderForm;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchEngine;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetSearchResult;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

/**
 * Both search and facetSearch take the same free-form searchMap of search conditions.
 */
public interface SearchBuilder {
	/**
	 * 搜索 -- 包含分页的受权
	 * 
	 * @param searchMap
	 *            -- 搜索条件
	 * @return 当前页查询结果
	 * @throws Exception
	 */
	public Page search(Map searchMap) throws Exception;

	/**
	 * 提交搜索
	 * 
	 * @param searchForm
	 *            -- form
	 * @param modelName
	 *            -- 跳转页面
	 * @return 跳转结果
	 * @throws Exception
	 */
	public String searchModelName(SysFtearchBuilderForm searchForm,
			String modelName) throws Exception;

	/**
	 * 提交搜索
	 * 
	 * @param parameter
	 *            -- 跳转参数
	 * @return 跳转结果
	 * @throws Exception
	 */
	public String searchModelName(String parameter) throws Exception;

	/**
	 * 高级搜索-功能板块
	 * 
	 * @param model
	 *            搜索模块
	 * @param key
	 *            搜索内容
	 * @param requestInfo
	 * @return hashMap
	 */
	public List searchTitleList(String model, String key,
			RequestContext requestInfo);

	/**
	 * 系统模块
	 * 
	 * @param key
	 * @return
	 */
	public List<String> getFieldList(String key);

	/**
	 * This takes the same conditions as search() but returns facet results instead of a page.
	 */
	public FacetSearchResult facetSearch(Map searchMap) throws Exception;

	public String getContent(String docCreator, String fdId) throws Exception;
	
	/**
	 * This returns the search engine used for advanced search, and it may throw while obtaining
	 * it.
	 */
	public ISearchEngine getAdvancedSearch() throws Exception; 
}
