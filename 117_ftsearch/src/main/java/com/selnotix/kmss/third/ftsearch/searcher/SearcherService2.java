/*
 * Search contract driven either by an expression template with named blocks or by a prebuilt
 * SearchRequest. It also fetches one document's full content or a highlighted snapshot, limited by
 * a permission filter.
 */
package com.selnotix.kmss.third.ftsearch.searcher;

import com.selnotix.kmss.third.ftsearch.OneSearchException;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import com.selnotix.kmss.third.ftsearch.core.SearchBoolQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchRequest;
import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.List;
import java.util.Map;

/**
 * 基于表达式模板或SearchRequest的搜索接口
 */
public interface SearcherService2 {
	
	/**
	 * @param expTemplate 表达式模板
	 * @param expBlocks	表达式模块
	 * @param inSch 要搜索的schema
	 * @param pageinfo 分页参数
	 * @return 搜索结果
	 * @throws OneSearchException
	 */
	public List<Map<String, Object>> pageSearch(String expTemplate, Map<String, Node> expBlocks, IndexSchema inSch, PageAndSortDTO pageinfo) throws OneSearchException;

	/**
	 * Variant for callers that already hold a built SearchRequest; it takes no separate paging
	 * argument.
	 */
	public List<Map<String, Object>> pageSearch(SearchRequest searchRequest, IndexSchema inSch) throws OneSearchException;
	
	/**
	 * Counts the hits that the same template and blocks describe, without fetching any rows.
	 */
	public long countSearch(String expTemplate, Map<String, Node> expBlocks, IndexSchema inSch) throws OneSearchException;

	/**
	 * 获取指定文档的全文内容，文档须满足给出的权限过滤
	 */
	public String getContent(String docKey, String contentField, IndexSchema inSch,
			SearchBoolQuery authPermFilter) throws Exception;

	/**
	 * 获取指定文档在搜索词下的全文快照，文档须满足给出的权限过滤
	 */
	public String getSnapshot(String docKey, String field, int maxLength, String queryString,
			String preTags, String postTags, IndexSchema inSch, SearchBoolQuery authPermFilter)
			throws Exception;
}
