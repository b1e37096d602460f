/*
 * Implements the three search interfaces as a thin layer over a _SearchService engine and a
 * FacetService. Each search, count, content and snapshot call first passes the caller's schema
 * through getSchema, then forwards the call to the engine. getSchema resolves the full schema
 * through the IndexerService, uses refType when no type is given, and can switch every field's
 * query analyzer to the synonym analyzer. Facet calls go straight to the FacetService after the
 * expression blocks are attached to a FacetRequest. Collaborators and refType arrive through
 * setters and must be set before use.
 */
package com.selnotix.kmss.third.ftsearch.searcher.impl;

import com.selnotix.kmss.third.ftsearch.OneSearchException;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import com.selnotix.kmss.third.ftsearch.core.SearchBoolQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchRequest;
import com.selnotix.kmss.third.ftsearch.engine._SearchService;
import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetResult;
import com.selnotix.kmss.third.ftsearch.facet.service.FacetService;
import com.selnotix.kmss.third.ftsearch.indexer.IndexerService;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaDao;
import com.selnotix.kmss.third.ftsearch.searcher.FacetAndFullTextService;
import com.selnotix.kmss.third.ftsearch.searcher.SearcherService;
import com.selnotix.kmss.third.ftsearch.searcher.SearcherService2;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>功能：查询相关的公共接口实现。</li>
 * </ul>
 */
public class SearcherServiceImpl implements SearcherService,SearcherService2,FacetAndFullTextService {

	/**
	 * Engine that receives every query, count, content and snapshot call.
	 */
	private _SearchService _ss;
	/**
	 * Used only by getSchema to turn the caller's schema into the full one, with its fields.
	 */
	private IndexerService is;
	
	private FacetService facetService;
	
	private IndexSchemaDao isDao;
	/**
	 * Type used for the schema lookup when the caller's schema has none.
	 */
	private String refType;

	public List<Map<String, Object>> search(Node root, IndexSchema inSch) throws OneSearchException {
		IndexSchema schema = getSchema(inSch);
		return _ss.search(root, schema);
	}
	
	public List<Map<String, Object>> pageSearch(Node root, IndexSchema inSch, PageAndSortDTO pageinfo) throws OneSearchException {
		IndexSchema schema = getSchema(inSch);
		Map<String,Node> blocks = new HashMap<String, Node>();
		// Adapts the single-root form to the template form: root becomes the block named query,
		// and the template is empty.
		blocks.put("query", root); // FIXME: 查询模板定名
		return _ss.pageSearch("", blocks, schema, pageinfo);
	}

	public List<Map<String, Object>> pageSearch(String expTemplate, Map<String, Node> expBlocks, IndexSchema inSch, PageAndSortDTO pageinfo)
			throws OneSearchException {
		IndexSchema schema = getSchema(inSch);
		return _ss.pageSearch(expTemplate, expBlocks, schema, pageinfo);
	}

	public List<Map<String, Object>> pageSearch(SearchRequest searchRequest, IndexSchema inSch) throws OneSearchException {
		IndexSchema schema = this.getSchema(inSch);
		return _ss.pageSearch(searchRequest, schema);
	}

	@Override
	public String getContent(String docKey, String contentField, IndexSchema inSch,
			SearchBoolQuery authPermFilter) throws Exception {
		// The two arguments between the resolved schema and the permission filter are always null
		// from here.
		return _ss.getContent(docKey, contentField, this.getSchema(inSch), null, null,
				authPermFilter);
	}

	@Override
	public String getSnapshot(String docKey, String field, int maxLength, String queryString,
			String preTags, String postTags, IndexSchema inSch, SearchBoolQuery authPermFilter)
			throws Exception {
		// As in getContent, the two arguments before the permission filter are passed as null.
		return _ss.getSnapshot(docKey, field, maxLength, queryString, preTags, postTags,
				this.getSchema(inSch), null, null, authPermFilter);
	}

	public long countSearch(Node root, IndexSchema inSch) throws OneSearchException {
		IndexSchema schema = getSchema(inSch);
		return _ss.countSearch(root, schema);
	}

	public long countSearch(String expTemplate, Map<String, Node> expBlocks, IndexSchema inSch) throws OneSearchException {
		IndexSchema schema = getSchema(inSch);
		return _ss.countSearch(expTemplate, expBlocks, schema);
	}

	public FacetRequest openFacetSchema(String facetSchema, String mainFacetValue) {
		return facetService.openFacetSchema(facetSchema, mainFacetValue);
	}

	public FacetResult openRootFacet(String facetSchema, Map<String, Node> expBlocks) {
		// A fresh FacetRequest carries only the expression blocks, and no main facet value is
		// passed for the root.
		FacetRequest request = new FacetRequest();
		request.setSearchExpBlocks(expBlocks);
		return facetService.openRootFacet(facetSchema, request);
	}

	public FacetResult facetSearchWithFullText(String facetSchema, String mainFacetValue, FacetRequest request, Map<String, Node> expBlocks) throws OneSearchException {
		// Changes the caller's request in place: expBlocks replaces whatever blocks it held.
		// request must not be null.
		request.setSearchExpBlocks(expBlocks);
		return facetService.search(facetSchema, mainFacetValue, request);
	}

	public List<Map<String, Object>> pageSearchWithFacet(String expTemplate, Map<String, Node> expBlocks, IndexSchema inSch, PageAndSortDTO pageinfo, FacetRequest facetRequest)
			throws OneSearchException {
		// FIXME：实现包含FacetRequest过滤条件的搜索的接口
		return pageSearch(expTemplate, expBlocks, inSch, pageinfo);
	}
	
	/**
	 * inSch must not be null. A missing type is set to refType for the lookup: a schema with index
	 * ekp and no type is looked up as ekp plus refType, and at the end both it and the result have
	 * their type reset to null.
	 */
	private IndexSchema getSchema(IndexSchema inSch) throws OneSearchException {
		boolean b = false;
		if (inSch.getType() == null) {
			inSch.setType(refType);
			b = true;
		}
		IndexSchema inSchema = is.getIndexSchema(inSch);
		
		// 同义词分词器替换
		List<IndexField> listField = inSchema.getFields();
		if (listField != null) {
			// 判断同义词部件是否有开启
			String value = ResourceUtil.getKmssConfigString("kmss.ftsearch.synonyms.enabled");
			// The analyzer swap runs when the property is blank or is anything but true after
			// trimming: " true " skips it, while "TRUE" or a missing property does not.
			if (StringUtil.isNull(value) || !"true".equals(value.trim())) {
				try {
					Map map = OnesearchConfigUtil.loadOnesearchConfig(); 
					Object synonymAnalyzer = map.get("kmss.onesearch.config.synonym.analyzer");
					if (synonymAnalyzer != null) {
						List<IndexField> targetList = new ArrayList<IndexField>();
						// The IndexField objects themselves are changed, not copies; the new list
						// only gathers them again before it is set back on the schema.
						for (IndexField indexField : listField) {
							indexField.setQueryAnalyzer("query_synonym_ansj");
							targetList.add(indexField);
						}
						inSchema.setFields(targetList);
					}
				} catch (Exception e) {
					// Any failure while loading the config or swapping analyzers aborts the search
					// with this exception, which keeps the original as its cause.
					throw new OneSearchException("同义词分词器获取失败,请检查原因!" ,e);
				}
			}
		}
		// 还原调用方未指定的type
		if (b) {
			// Resetting the caller's object hands its null type back unchanged, and the returned
			// schema also reports no type.
			inSch.setType(null);
			inSchema.setType(null);
		}
		return inSchema;
	}
	
	public _SearchService get_ss() {
		return _ss;
	}
	public void set_ss(_SearchService _ss) {
		this._ss = _ss;
	}
	public IndexSchemaDao getIsDao() {
		return isDao;
	}
	public void setIsDao(IndexSchemaDao isDao) {
		this.isDao = isDao;
	}
	public IndexerService getIs() {
		return is;
	}
	public void setIs(IndexerService is) {
		this.is = is;
	}
	public String getRefType() {
		return refType;
	}
	public void setRefType(String refType) {
		this.refType = refType;
	}
	public FacetService getFacetService() {
		return facetService;
	}
	public void setFacetService(FacetService facetService) {
		this.facetService = facetService;
	}
}
