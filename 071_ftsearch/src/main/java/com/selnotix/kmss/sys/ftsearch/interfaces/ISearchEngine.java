package com.selnotix.kmss.sys.ftsearch.interfaces;

import com.selnotix.kmss.sys.ftsearch.search.LksHit;
import com.selnotix.kmss.sys.ftsearch.search.SearchContext;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetSearchResult;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

/**
 * 搜索引擎
 * 
 */
public interface ISearchEngine {
	/**
	 * 搜索(提供分页等功能)
	 * 
	 * @param context
	 * @param modelMap
	 * @return
	 * @throws Exception
	 */
	Page search(SearchContext context, Map modelMap) throws Exception;

	/**
	 * 聚合搜索
	 * 
	 * @param context
	 * @param modelMap
	 * @return
	 * @throws Exception
	 */
	FacetSearchResult facetSearch(SearchContext context, Map modelMap) throws Exception;

	/**
	 * 相关文档
	 * 
	 * @param context
	 * @param docKey
	 * @return
	 * @throws Exception
	 */
	List<LksHit> getRelevantDocuments(SearchContext context, String docKey) throws Exception;

	/**
	 * 相关词汇
	 * 
	 * @param context
	 * @param keyword
	 * @return
	 * @throws Exception
	 */
	List<String> getRelevantWords(SearchContext context, String keyword) throws Exception;

	/**
	 * 加载同义词
	 * 
	 * @param context
	 * @param keywords
	 * @return
	 * @throws Exception
	 */
	String getSynonymInfo(SearchContext context, String[] keywords) throws Exception;

	/**
	 * 获取文档全部内容
	 * 
	 * @param docKey
	 * @param modelName
	 * @return
	 * @throws Exception
	 */
	String getContent(String docKey, String modelName) throws Exception;

	/**
	 * 查询文档中关键词时的高亮摘要
	 * 
	 * @param docKey
	 * @param modelName
	 * @param length
	 * @param keyword
	 * @param fromHtml
	 * @param endHtml
	 * @return
	 * @throws Exception
	 */
	String getSnapshot(String docKey, String modelName, int length, String keyword, String fromHtml, String endHtml) throws Exception;
}
