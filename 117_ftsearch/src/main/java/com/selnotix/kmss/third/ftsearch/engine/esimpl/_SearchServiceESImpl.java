/*
 * Runs full-text searches against an Elasticsearch cluster through a shared transport client and
 * returns the hits as a list of field-name-to-value maps. A query arrives in one of two forms. It
 * can be a set of named expression-tree blocks, which are mapped and spliced into a JSON template.
 * It can also be a SearchRequest, which recursive builders turn into a filtered query. Both search
 * paths then set the index and type, highlighting, returned fields, paging shifted by a first-area
 * row count, sorting and facets. They flatten each hit and repair partial highlights with
 * fragmentComplete. Content and snapshot lookups fetch one document by docKey under permission
 * filters. Collaborators are injected through setters, and the analyzer is looked up lazily from
 * the Spring context.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchFacet;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchFacetService;
import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.common.exception.AuthenticationFailureException;
import com.selnotix.kmss.third.ftsearch.core.NormalSearchField;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import com.selnotix.kmss.third.ftsearch.core.SearchBoolQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchClause;
import com.selnotix.kmss.third.ftsearch.core.SearchField;
import com.selnotix.kmss.third.ftsearch.core.SearchFieldQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchRequest;
import com.selnotix.kmss.third.ftsearch.core.SortBean;
import com.selnotix.kmss.third.ftsearch.core.SortOrder;
import com.selnotix.kmss.third.ftsearch.engine._SearchService;
import com.selnotix.kmss.third.ftsearch.exp.Operation;
import com.selnotix.kmss.third.ftsearch.exp.Operator;
import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetType;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetField;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;
import com.selnotix.kmss.third.ftsearch.facet.schema.RangeItem;
import com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao;
import com.selnotix.kmss.third.ftsearch.highlighter.Highlighter;
import com.selnotix.kmss.third.ftsearch.mapping.ExpItem;
import com.selnotix.kmss.third.ftsearch.mapping.Mapper;
import com.selnotix.kmss.third.ftsearch.mapping.OperatorMapping;
import com.selnotix.kmss.third.ftsearch.mapping.OperatorMappingRepository;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.utils.StringUtils;
import com.selnotix.kmss.third.ftsearch.utils.SysConfigUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHitField;
import org.elasticsearch.search.facet.AbstractFacetBuilder;
import org.elasticsearch.search.facet.FacetBuilders;
import org.elasticsearch.search.facet.range.RangeFacetBuilder;
import org.elasticsearch.search.highlight.HighlightField;
import org.nlpcn.commons.lang.jianfan.JianFan;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring bean that implements the engine-neutral search interface for Elasticsearch. It also
 * receives the application context so getAnalyzer can fetch the analyzer bean on demand.
 */
public class _SearchServiceESImpl implements _SearchService, ApplicationContextAware {

	private static Log log = LogFactory.getLog(_SearchServiceESImpl.class);

	/**
	 * Used only by lightFragment for highlighting. When not injected, getAnalyzer loads it from
	 * the context bean named "analyzer" on first use.
	 */
	private Analyzer analyzer;

	/**
	 * Highlighting engine called by lightFragment. The Elasticsearch search paths use server-side
	 * highlighting instead.
	 */
	private Highlighter highlighter;

	/**
	 * Looked up by filterMapping to find the OperatorMapping that renders each operator node of a
	 * filter block.
	 */
	private OperatorMappingRepository repos;
	
	/**
	 * Renders the whole "query" block tree in one call, unlike filter blocks, which are mapped
	 * node by node.
	 */
	private Mapper queryMapper;

	/**
	 * JSON skeleton for block-based searches. Each name between Block_Left and Block_Right, here
	 * (query) and (filter), is a placeholder that assembleExp replaces with the mapped expression
	 * block of that name. Everything outside the placeholders is copied verbatim.
	 */
	private String template = "{\"filtered\" : {"
			+ "\"query\": (query)," + "\"filter\":(filter)" + "}}";

	/**
	 * Placeholder delimiters for the template. assembleExp compares them against one character at
	 * a time, so only single-character values can ever match.
	 */
	private String Block_Left = "(";

	private String Block_Right = ")";
	
	/**
	 * Source of configured facets, used by facetSchInfo when the request itself names no facet
	 * fields.
	 */
	private ISysFtsearchFacetService sysFtsearchFacetService;
	
	/**
	 * Set by Spring through setApplicationContext. It must be present before getAnalyzer is called
	 * without an injected analyzer.
	 */
	private ApplicationContext appCtx;
	FacetSchemaDao facetSchemaDao;

	public void setSysFtsearchFacetService(ISysFtsearchFacetService sysFtsearchFacetService) {
		this.sysFtsearchFacetService = sysFtsearchFacetService;
	}

	/**
	 * Delegates with no paging to the expression-tree pageSearch, which always throws
	 * OneSearchRTException, so this call never returns a list.
	 */
	@Override
	public List<Map<String, Object>> search(Node root, IndexSchema sch) {
		return this.pageSearch(root, sch, null);
	}

    public List<Map<String, Object>> pageSearch(Node root, IndexSchema sch, PageAndSortDTO pageAndSort) {
        // Always throws; expression-tree searches without named blocks are not served by this
        // class.
        throw new OneSearchRTException("方法已被废除.");
    }
    
	/**
	 * Block-based search. It assembles the DSL from the named blocks, then runs it with the
	 * paging, highlight and facet settings in page.
	 */
	public List<Map<String, Object>> pageSearch(String expTemplate,Map<String, Node> expBlocks, IndexSchema sch, PageAndSortDTO page) {
		try{
			// The template's placeholders are filled from expBlocks, for example
			// expBlocks.get("query") and expBlocks.get("filter").
			String exp = this.assembleExp(expBlocks, sch);
			log.debug(exp);
			return doSearch(expBlocks.get("query"), exp, sch, page);
		}catch(Exception ex){
			// Any failure, including a missing facet-map key in doSearch, is logged and yields an
			// empty list. A search with no hits instead yields null from doSearch, so callers can
			// tell the two apart.
			log.error(ex.getMessage());
			ex.printStackTrace();
			
		}
		
		return new ArrayList<Map<String,Object>>();
	}
	
 
	@Override
	public List<Map<String, Object>> pageSearch(SearchRequest searchRequest, IndexSchema sch) {
	    try {   
	        String exp = this.assembleExp(searchRequest, sch);
            log.debug(exp);
            return doSearch(exp, searchRequest, sch);
	    } catch(Exception ex) {
	        log.error(ex.getMessage());
	        ex.printStackTrace();
	    }
	    return new ArrayList<Map<String,Object>>();
	}
	
	
	/**
	 * Only logs, at debug level, whether the schema contains a field named docStatus; it changes
	 * no state.
	 */
	private static void checkSchema(IndexSchema sch){
    	Iterator<IndexField> it = sch.getFields().iterator();
    	while(it.hasNext()){
    		IndexField field = it.next();
    		if(field.getName().equals("docStatus")){
    			log.debug("got doc status!");
    			return;
    		}
    	}
    	log.debug("no  doc status!!!!!!!!!!!!!!!!");
    }

	@Override
	public long countSearch(Node root, IndexSchema sch) {
	    throw new OneSearchRTException("方法已被废除.");
	}
	
	/**
	 * Counts matches for block-based expressions. SearchType.COUNT makes Elasticsearch return only
	 * the hit total and no documents. This method always targets sch.getIndex(), regardless of
	 * SysConfigUtils.singleType.
	 */
	@Override
	public long countSearch(String expTemplate, Map<String, Node> expBlocks,
			IndexSchema sch) {
		String exp = this.assembleExp(expBlocks, sch);
 
		log.debug(exp);
		Client client = ESClientFactoryBean.getTransportClient() ;
		SearchRequestBuilder builder = client.prepareSearch(sch.getIndex()).setSearchType(SearchType.COUNT);
		// The type is restricted only when the schema names one; otherwise all types in the index
		// are counted.
		if(sch.getType() != null)
			builder.setTypes(sch.getType());
		builder.setQuery(exp);
		SearchResponse response = builder.execute().actionGet();
		return response.getHits().totalHits();
	}
	
	/**
	 * Runs a block-based search. pageAndSort and its facet map are dereferenced before any null
	 * check, so both must be present. The map must also hold the keys srcQueryString and
	 * firstAreaRowsize, or toString() fails. With hits, the returned list holds one map per hit,
	 * then a map with _totalhits, then a map of facets by name. With no hits it returns null.
	 */
	private List<Map<String, Object>> doSearch(Node root, String exp,IndexSchema sch, PageAndSortDTO pageAndSort) {
		Client client = ESClientFactoryBean.getTransportClient() ;
		
		// The raw query text, used later by fragmentComplete to extend highlights that were cut
		// short.
		String srcQueryString = pageAndSort.getFacetMap().get("srcQueryString").toString();
		
	   	SearchRequestBuilder builder = client.prepareSearch(sch.getIndex());
    	// In single-type mode every search goes to the fixed index "ekp" with type "doc", whatever
    	// the schema says.
    	if(SysConfigUtils.singleType){
    		builder = client.prepareSearch("ekp");
    		builder.setTypes("doc");
    	}else{
    		builder.setTypes(sch.getType());
    	}
		builder.setQuery(exp);
		// DFS_QUERY_THEN_FETCH first gathers term statistics from all shards, so scores are
		// comparable across shards before hits are fetched.
		builder.setSearchType(SearchType.DFS_QUERY_THEN_FETCH);
		for(int i = 0; i < pageAndSort.getHighlightFields().size(); i++){
			// Each highlighted field yields at most 3 fragments of about 100 characters.
			builder.addHighlightedField(pageAndSort.getHighlightFields().get(i).getName(), 100, 3);
		}
		// The same tag strings are reused below to strip tags in the title-prefix step and to
		// locate spans in fragmentComplete, so they must stay consistent.
		String preTags = "<font>";
		String postTags = "</font>";
		builder.setHighlighterPreTags(preTags);
		builder.setHighlighterPostTags(postTags);
		// Orders fragments by score rather than by their position in the text.
		builder.setHighlighterOrder("score");		
		List<IndexField> rfs = null;
		// Explicit result fields win. Otherwise every schema field with stored == 1 is returned,
		// plus _content.
		if(pageAndSort != null && pageAndSort.getResultFields() != null){
			rfs = pageAndSort.getResultFields();
			for(IndexField f : rfs){
				builder.addField(f.getName());
			}
		} else{
			rfs = sch.getFields();
			for(IndexField f : rfs){
				if(f.getStored() == 1){
					builder.addField(f.getName());
				}
			}
			builder.addField("_content");
			
		}	
		
		// Rows reserved for a separate first display area. They shrink page 1 and shift the
		// offsets of later pages by the same amount.
		String firstAreaRowsize = pageAndSort.getFacetMap().get("firstAreaRowsize").toString();
		
		int firstAreaNum = 0;
		if(StringUtil.isNotNull(firstAreaRowsize)){			
			firstAreaNum = Integer.parseInt(firstAreaRowsize); 
		}	
		if(pageAndSort != null){
			// Example with pageSize 10 and firstAreaNum 3. Page 1 gives from 0, size 7. Page 2
			// gives from 10 - 3 = 7, size 10. Page 3 gives from 17. Each page continues exactly
			// where the previous one ended. A non-numeric firstAreaRowsize throws
			// NumberFormatException before this point.
			if(pageAndSort.getPage() < 2){  
				builder.setFrom((pageAndSort.getPage() - 1) * pageAndSort.getPageSize()).setSize(pageAndSort.getPageSize() - firstAreaNum);
			}
			else{
				builder.setFrom((pageAndSort.getPage() - 1) * pageAndSort.getPageSize() - firstAreaNum).setSize(pageAndSort.getPageSize());
			}
			if(pageAndSort.getSort() != null){
				// Sort beans are added in list order, so the first bean is the primary sort key.
				for(SortBean sb : pageAndSort.getSort()){
					builder.addSort(sb.getField(), sb.getOrder() == SortOrder.ASC ? org.elasticsearch.search.sort.SortOrder.ASC : org.elasticsearch.search.sort.SortOrder.DESC);
				}
			}
		}
		// Keeps relevance scores on the hits even when a field sort is set.
		builder.setTrackScores(true);
		
		Map facetMapInfo = pageAndSort.getFacetMap();
		
		FacetSchema facetSch =null;
		try {
			// If building the facet schema fails, the error is logged and the search runs without
			// facets.
			facetSch = facetSchInfo(facetMapInfo);
		} catch (Exception e1) {
			log.error(e1);
			e1.printStackTrace();
		}
		
		if( facetSch != null ) {
			Iterator<FacetField> it = facetSch.getFacets().iterator();
			while(it.hasNext()) {
				FacetField ff = it.next();
				// Fields with no type, or with type path or simple, become terms facets returning
				// up to 10000 distinct values.
				if(  ff.getType() == null || ff.getType() == FacetType.path || ff.getType() == FacetType.simple ){
					AbstractFacetBuilder facet = FacetBuilders.termsFacet(ff.getName())
							.field(ff.getName()).size(10000);
					builder.addFacet(facet);
				}
				else if(ff.getType()!=null && ff.getType()== FacetType.daterange && ff.getValues().size() > 0) {
					RangeFacetBuilder facet = FacetBuilders.rangeFacet(ff.getName()).field(ff.getName());
					Iterator<RangeItem> rit = ff.getValues().iterator();
					while(rit.hasNext()) {
						RangeItem item = rit.next();
						if(item.getFrom() !=null && item.getTo() == null) {
							facet.addUnboundedTo(item.getFrom());
						} else if(item.getFrom() !=null && item.getTo()!= null) {
							facet.addRange(item.getFrom(), item.getTo());
						} else if(item.getFrom() ==null && item.getTo()!= null) {
							facet.addUnboundedFrom(item.getTo());
						}
					}
					builder.addFacet(facet);					
				}
				
			}
			
		}
		
		SearchResponse response = null;
		try{
			// A failed execution is logged and retried once. A second failure propagates to
			// pageSearch, which turns it into an empty list.
			response = builder.execute().actionGet(); 
		}catch(Exception e){
			log.error(e);
			e.printStackTrace();
			response = builder.execute().actionGet();
		}
		if (response.hits() != null && response.hits().totalHits() > 0) {
			Map<String, HighlightField> result = null;
			List<Map<String,Object>> r = new ArrayList<Map<String,Object>>();
			for (SearchHit hit : response.hits().hits()) {
				result = hit.highlightFields();
				Map<String,Object> m = new HashMap<String,Object>();
				Iterator<SearchHitField> it = hit.iterator();
				while (it.hasNext()) {
					SearchHitField s = it.next();
					String value = "";
					// All highlight fragments of the field are concatenated with no separator
					// between them.
					HighlightField highlightField = result.get(s.getName());
					if(highlightField != null) {
						String[] vauleTexts =  highlightField.fragments();
						for (int i=0; i< vauleTexts.length;i++) {
							value+=vauleTexts[i];
						}
					}
					
					//过滤过长的字段
					if(StringUtil.isNull(value)){
						// Without a highlight, the raw stored value is used and cut to its first
						// 300 characters. The cast assumes the stored value is a String.
						value = (String)s.getValue();
						if(value.length() > 300){
							value = value.substring(0, 300);
						}
					}
					
					//在高亮字段的基础上，补齐前缀
					if("subject".equals(s.getName()) || "title".equals(s.getName()) || "fileName".equals(s.getName())){
						String srcTitle = (String)s.getValue();
						if(StringUtil.isNotNull(value) && StringUtil.isNotNull(srcTitle)){
							// Tags are stripped only for comparison. For example, title "Annual
							// budget" with highlight "<font>budget</font>" cleans to "budget",
							// which is found at position 7. The value becomes "Annual
							// <font>budget</font>", so the title regains the text before its first
							// fragment.
							String tagsCleanValue = value.replaceAll(preTags, "").replaceAll(postTags, "");
							if(srcTitle.length() != tagsCleanValue.length()){
								int position = srcTitle.indexOf(tagsCleanValue);
								if(position != -1){
									value = srcTitle.substring(0, position) + value;
								}
							}
						}
					}
					//在高亮字段的基础上，补齐截断
					value = this.fragmentComplete(value, srcQueryString, preTags, postTags);
					
					m.put(s.getName(), value);
				}
				r.add(m);
			}
			
			// The total hit count travels as its own map after the per-hit maps, under the key
			// _totalhits.
			Map<String,Object> totalHits = new HashMap<String,Object>();
			totalHits.put("_totalhits", response.hits().totalHits());
			r.add(totalHits);
			
			
			// When the response carries no facets, an empty map takes this slot, so a non-null
			// result always ends with exactly these two extra maps.
			HashMap<String,Object> facetMap = new HashMap<String,Object>();
			if(response.getFacets()!=null) {
				Iterator<org.elasticsearch.search.facet.Facet> it = response.getFacets().iterator();
				while(it.hasNext()) {
					org.elasticsearch.search.facet.Facet fc = it.next();
					facetMap.put(fc.getName(), fc);
				}
				r.add(facetMap);
				return r;
			}
		  
			r.add(new HashMap());
			return r;
		}
		return null;
	}
	
	/**
	 * Same flow as the block-based doSearch, with settings taken from the SearchRequest. Every
	 * extra-info key is optional here. srcQueryString and firstAreaRowsize may be absent, as may
	 * the highlight fields, without failing.
	 */
	private List<Map<String, Object>> doSearch(String exp, SearchRequest searchRequest, IndexSchema sch) {
        Client client = ESClientFactoryBean.getTransportClient() ;
        
        String srcQueryString = null;
        
        // addInfo may be null. The query-text and first-area values are then left at null and 0.
        Map<String, String> addInfo = searchRequest.getAddInfo();
        if(addInfo != null) {
            srcQueryString = addInfo.get("srcQueryString");
        }
        
        SearchRequestBuilder builder = client.prepareSearch(sch.getIndex());
        if(SysConfigUtils.singleType){
            builder = client.prepareSearch("ekp");
            builder.setTypes("doc");
        }else{
            builder.setTypes(sch.getType());
        }
        builder.setQuery(exp);
        builder.setSearchType(SearchType.DFS_QUERY_THEN_FETCH);
        
        if(searchRequest.getHighlightedFields() != null) {
            // Only fields the caller names are highlighted; the schema is not consulted for
            // highlighting.
            for(String highlightedFiled : searchRequest.getHighlightedFields()) {
                builder.addHighlightedField(highlightedFiled, 100, 3);
            }
        }
        String preTags = "<font>";
        String postTags = "</font>";
        builder.setHighlighterPreTags(preTags);
        builder.setHighlighterPostTags(postTags);
        builder.setHighlighterOrder("score");      
        
        List<IndexField> rfs = null;
        // Named result fields take precedence. Otherwise stored fields (stored == 1) plus _content
        // are returned.
        if (searchRequest.getResultFields() != null) {
            for (String field : searchRequest.getResultFields()) {
                builder.addField(field);
            }
        } else {
            rfs = sch.getFields();
            for(IndexField f : rfs){
                if(f.getStored() == 1){
                    builder.addField(f.getName());
                }
            }
            builder.addField("_content");
        }
        
        int firstAreaNum = 0;       
        // A missing or blank value leaves firstAreaNum at 0. A non-numeric value throws and
        // pageSearch returns an empty list.
        if(addInfo != null && addInfo.get("firstAreaRowsize") != null) {
            String firstAreaRowsize = addInfo.get("firstAreaRowsize");
            if (firstAreaRowsize.trim().length() > 0) {           
                firstAreaNum = Integer.parseInt(firstAreaRowsize);
            }
        }
        
        if(searchRequest.getSort() != null){
            for(SortBean sb : searchRequest.getSort()){
                builder.addSort(sb.getField(), sb.getOrder() == SortOrder.ASC ? org.elasticsearch.search.sort.SortOrder.ASC : org.elasticsearch.search.sort.SortOrder.DESC);
            }
        }
        // Page numbers start at 1. Pages 2 and up are shifted back by firstAreaNum so they follow
        // page 1's reduced size; see the example in the block-based doSearch.
        if(searchRequest.getPageNo() < 2){  
            builder.setFrom((searchRequest.getPageNo() - 1) * searchRequest.getPageSize()).setSize(searchRequest.getPageSize() - firstAreaNum);
        } else {
            builder.setFrom((searchRequest.getPageNo() - 1) * searchRequest.getPageSize() - firstAreaNum).setSize(searchRequest.getPageSize());
        }
        
        
        builder.setTrackScores(true);
        
        // The request's facet map is read with the same facetFields and facetString keys as in
        // facetSchInfo.
        Map facetMapInfo = searchRequest.getFacets();
        
        FacetSchema facetSch =null;
        try {
            facetSch = facetSchInfo(facetMapInfo);
        } catch (Exception e) {
            log.error("获取分面信息出错", e);
        }
        
        if( facetSch != null ) {
            Iterator<FacetField> it = facetSch.getFacets().iterator();
            while(it.hasNext()) {
                FacetField ff = it.next();
                if(  ff.getType() == null || ff.getType() == FacetType.path || ff.getType() == FacetType.simple ){
                    AbstractFacetBuilder facet = FacetBuilders.termsFacet(ff.getName())
                            .field(ff.getName()).size(10000);
                    builder.addFacet(facet);
                }
                else if(ff.getType()!=null && ff.getType()== FacetType.daterange && ff.getValues().size() > 0) {
                    RangeFacetBuilder facet = FacetBuilders.rangeFacet(ff.getName()).field(ff.getName());
                    Iterator<RangeItem> rit = ff.getValues().iterator();
                    while(rit.hasNext()) {
                        RangeItem item = rit.next();
                        if(item.getFrom() !=null && item.getTo() == null) {
                            facet.addUnboundedTo(item.getFrom());
                        } else if(item.getFrom() !=null && item.getTo()!= null) {
                            facet.addRange(item.getFrom(), item.getTo());
                        } else if(item.getFrom() ==null && item.getTo()!= null) {
                            facet.addUnboundedFrom(item.getTo());
                        }
                    }
                    builder.addFacet(facet);                    
                }
                
            }
            
        }
        
        SearchResponse response = null;
        try{
            response = builder.execute().actionGet(); 
        }catch(Exception e){
            log.error(e);
            e.printStackTrace();
            response = builder.execute().actionGet();
        }
        if (response.hits() != null && response.hits().totalHits() > 0) {
            Map<String, HighlightField> result = null;
            List<Map<String,Object>> r = new ArrayList<Map<String,Object>>();
            for (SearchHit hit : response.hits().hits()) {
                result = hit.highlightFields();
                Map<String,Object> m = new HashMap<String,Object>();
                Iterator<SearchHitField> it = hit.iterator();
                while (it.hasNext()) {
                    SearchHitField s = it.next();
                    String value = "";
                    HighlightField highlightField = result.get(s.getName());
                    if(highlightField != null) {
                        String[] vauleTexts =  highlightField.fragments();
                        for (int i=0; i< vauleTexts.length;i++) {
                            value+=vauleTexts[i];
                        }
                    }
                    
                    //过滤过长的字段
                    if(StringUtil.isNull(value)){
                        value = (String)s.getValue();
                        if(value.length() > 300){
                            value = value.substring(0, 300);
                        }
                    }
                    
                    //在高亮字段的基础上，补齐前缀
                    if("subject".equals(s.getName()) || "title".equals(s.getName()) || "fileName".equals(s.getName())){
                        String srcTitle = (String)s.getValue();
                        if(StringUtil.isNotNull(value) && StringUtil.isNotNull(srcTitle)){
                            String tagsCleanValue = value.replaceAll(preTags, "").replaceAll(postTags, "");
                            if(srcTitle.length() != tagsCleanValue.length()){
                                int position = srcTitle.indexOf(tagsCleanValue);
                                if(position != -1){
                                    value = srcTitle.substring(0, position) + value;
                                }
                            }
                        }
                    }
                    //在高亮字段的基础上，补齐截断
                    if(srcQueryString != null && srcQueryString.trim().length() > 0) {
                        value = this.fragmentComplete(value, srcQueryString, preTags, postTags);
                    }
                    
                    m.put(s.getName(), value);
                }
                r.add(m);
            }
            
            Map<String,Object> totalHits = new HashMap<String,Object>();
            totalHits.put("_totalhits", response.hits().totalHits());
            r.add(totalHits);
            
            
            HashMap<String,Object> facetMap = new HashMap<String,Object>();
            if(response.getFacets()!=null) {
                Iterator<org.elasticsearch.search.facet.Facet> it = response.getFacets().iterator();
                while(it.hasNext()) {
                    org.elasticsearch.search.facet.Facet fc = it.next();
                    facetMap.put(fc.getName(), fc);
                }
                r.add(facetMap);
                return r;
            }
          
            r.add(new HashMap<String, Object>());
            return r;
        }
        return null;
    }
	
	/**
	 * Builds the facet list from the request map when it has a non-blank facetFields entry.
	 * Otherwise it falls back to the facet records from the service. Returns null when neither
	 * source yields a facet.
	 */
	private FacetSchema facetSchInfo(Map facetMapInfo) throws Exception{
		FacetSchema facetSch = null;
		if(facetMapInfo!=null && facetMapInfo.size() > 0) {
			String facetFields = (String)facetMapInfo.get("facetFields");   
			String facetString = (String)facetMapInfo.get("facetString");  
			
			if(StringUtil.isNotNull(facetFields)){
				facetSch = new FacetSchema();
				List<FacetField> facets = new ArrayList<FacetField>();
				
				// Example: facetFields "status;size" with facetString "null;10%null" makes status
				// a terms facet. It makes size a daterange facet with RangeItem("10", null).
				String[] fields = facetFields.split(";");
				
				String[] values = new String[] {};
				if(StringUtil.isNotNull(facetString)){
					// String.split drops trailing empty entries. values must still have at least
					// as many entries as fields whenever facetString is non-blank, or indexing
					// past its end throws.
					values = facetString.split(";");
				}
				
				for(int i=0; i<fields.length; i++){				
					String name = fields[i];
					String value = "";
					
					if(StringUtil.isNotNull(facetString)){
						value = values[i];						
					}
					
					FacetField ff = new FacetField();
					ff.setName(name);
					if(StringUtil.isNotNull(value) && !"null".equalsIgnoreCase(value)){
						// A range value must contain "%" separating its two bounds, or reading
						// range[1] throws. Either bound may be the text "null" to leave that side
						// open.
						String[] range = value.split("%");			
						
						String left = range[0];
						String right = range[1];
						
						ff.setType(FacetType.daterange);
						RangeItem item = null;
						if("null".equalsIgnoreCase(left)){
							item= new RangeItem(null, right);
						}else if("null".equalsIgnoreCase(right)){
							item= new RangeItem(left, null);
						}else{
							item = new RangeItem(left, right);
						}
						ff.getValues().add(item);
					}
					
					facets.add(ff);
				}
				facetSch.setFacets(facets);				
			}
		}	
		
		// Also reached when the request map exists but has a blank facetFields entry. The service
		// is queried with a fresh HQLInfo.
		if(facetSch == null){
			HQLInfo hqlInfo = new HQLInfo();
			
			List<SysFtsearchFacet> sffList = sysFtsearchFacetService.findList(hqlInfo);
			if(sffList != null && sffList.size() > 0){
				facetSch = new FacetSchema();
				List<FacetField> facets = new ArrayList<FacetField>();
				
				for (SysFtsearchFacet sysFtsearchFacet : sffList) {
					String name =  sysFtsearchFacet.getFdField();
					String left =  sysFtsearchFacet.getFdRangfrom();
					String right =  sysFtsearchFacet.getFdRangto();
					
					FacetField ff = new FacetField();
					ff.setName(name);
					// A record with either bound set becomes a daterange facet, with the bounds
					// passed as stored. Unlike the request path, the text "null" is not treated as
					// an open bound here.
					if(StringUtil.isNotNull(left) || StringUtil.isNotNull(right)){
						ff.setType(FacetType.daterange);
						RangeItem item = new RangeItem(left, right);
						ff.getValues().add(item);
					}
					
					facets.add(ff);
				}
				facetSch.setFacets(facets);
			
			}						
		}
	
		return facetSch;
	}
	
	/**
	 * 根据检索词补齐截断的高亮字段<br>
	 * 高亮字段
	 * 前<font><hn>（非检索词）</hn>（截断的）（检索词）</font>（非检索词）
	 *  后<font>（检索词）</font>
	 */
	protected String fragmentComplete(String fragSrc, String srcQueryString, String preTags, String postTags) {
		// A null or blank fragment, or blank query text, leaves the fragment unchanged.
		if( fragSrc == null || fragSrc.trim().length() == 0)
			return fragSrc;
		String value = srcQueryString;
		if(value == null || value.trim().length() == 0)
			return fragSrc;
		
		// The query and the fragment are both folded with JianFan.f2j and lower-cased so they
		// compare across script and case. Offsets found in lowerFragSrc are later used to cut
		// fragSrc, so the two must stay aligned character for character.
		value = JianFan.f2j(value);
		value = value.toLowerCase();
		
		
		String lowerFragSrc = fragSrc.toLowerCase();
		lowerFragSrc = JianFan.f2j(lowerFragSrc);
		// startIndex is the scan position in the fragment. offsetList collects [start, end) ranges
		// of fragSrc that get new highlight tags. synonymMap maps each tagged span whose text is
		// absent from the query to its <hn>-wrapped form.
		int startIndex = 0;
		List<int[]> offsetList = new ArrayList<int[]>();		
		Map<String, String> synonymMap = new HashMap<String, String>();
		
		// Each pass handles one tagged span. It tries to grow the highlight outward into untagged
		// neighbouring text that continues the query.
		while(startIndex < lowerFragSrc.length()) {
			int preIndex = lowerFragSrc.indexOf(preTags, startIndex);
			if(preIndex < 0) 
				break;
			int postIndex = lowerFragSrc.indexOf(postTags, preIndex);
			// Stops when no closing tag follows, or when the tagged span is empty.
			if(postIndex < 0 || (preIndex + preTags.length() >= postIndex))
				break;
			
			String sub = lowerFragSrc.substring(preIndex+preTags.length(), postIndex);
			// A span whose text is not in the query is recorded, along with its original-case
			// text. At the end its font tags are swapped for <hn> tags.
			if(!value.contains(sub)) {
				String replaceString = fragSrc.substring(preIndex, postIndex + postTags.length());
				String synonymString = "<hn>" + fragSrc.substring(preIndex+preTags.length(), postIndex) + "</hn>";
				synonymMap.put(replaceString, synonymString);
			}
			
			// A span at least as long as the query cannot be a cut-off piece of it, so it is
			// skipped.
			if(sub.length() >= value.length()) {
				startIndex = postIndex + postTags.length(); 
				continue;
			}
			
			int valueStart = 0;
			boolean haveAdd = false;
			
			while( valueStart < value.length() ) {
				// Each occurrence of the span inside the query is tried, searching from valueStart
				// onwards.
				int index = value.indexOf(sub, valueStart);
				if(index < 0){
					if( startIndex < postIndex+postTags.length())
						startIndex = postIndex+postTags.length(); 
					break;
				}
				
				// Walks backwards from just before the opening tag. It matches fragment characters
				// against the query characters before the occurrence, and stops at a mismatch, at
				// startIndex, at the start of the query, or at an earlier closing tag.
				int fragStartOffset = preIndex-1;
				int valueStartOffset = index-1;
				while(valueStartOffset >= valueStart && fragStartOffset >= startIndex) {
					// Does not cross into an earlier highlighted span.
					if(fragStartOffset-postTags.length() >=-1 && lowerFragSrc.substring(fragStartOffset-postTags.length()+1,fragStartOffset+1).equalsIgnoreCase(postTags)){
						break;
					}
					if(lowerFragSrc.charAt(fragStartOffset) == value.charAt(valueStartOffset)) {
						valueStartOffset--;
						fragStartOffset--;
					}
					else
						break;
				}
				// Example: query "budget" and fragment "bud<font>get</font> plan". The span "get"
				// is found at query index 3. Walking back matches d, u and b, so the range [0, 3)
				// is recorded. The final result is "<font>bud</font><font>get</font> plan". A
				// second extension for the same span only widens the last range.
				if(fragStartOffset != preIndex-1) {
					if(haveAdd) {
						int[] offset = offsetList.get(offsetList.size()-1);
						if(offset[0] > fragStartOffset + 1)
							offset[0] = fragStartOffset + 1;
					} else {
						offsetList.add(new int[]{fragStartOffset + 1, preIndex});		
					}
					haveAdd = true;
				}
				
				if(startIndex < postIndex+postTags.length())
					startIndex = postIndex+postTags.length();
				
				// If the occurrence already reaches the end of the query, no text after the
				// closing tag can continue it.
				if(index + sub.length() >= value.length() )
					break;
				
				int valueEndOffset = index + sub.length();
				int fragEndOffset = postIndex+postTags.length();
				// Walks forward after the closing tag while the characters continue the query,
				// stopping before the next opening tag.
				while(valueEndOffset < value.length() && fragEndOffset < lowerFragSrc.length()) {
					if(fragEndOffset + preTags.length() >= lowerFragSrc.length() || !lowerFragSrc.substring(fragEndOffset, fragEndOffset + preTags.length()).equalsIgnoreCase(preTags)){
						if(lowerFragSrc.charAt(fragEndOffset) == value.charAt(valueEndOffset) ) {
							valueEndOffset++;
							fragEndOffset++;
						}
						else
							break;
					} else {
						break;
					}
					
				}
				// Records the matched text after the tag as [end of closing tag, fragEndOffset),
				// or widens the range already added for this span.
				if(fragEndOffset != postIndex + postTags.length()){					
					if(haveAdd) {
						int[] offset = offsetList.get(offsetList.size()-1);
						if(fragEndOffset > offset[1])
							offset[1] = fragEndOffset;
					} else {
						offsetList.add(new int[]{postIndex + postTags.length(), fragEndOffset});	
					}
					haveAdd = true;
				}		
				// The next occurrence is looked for after the part of the query just matched, and
				// the scan resumes past the extended text.
				valueStart = valueEndOffset;
				if(startIndex < fragEndOffset)
					startIndex = fragEndOffset;
			}
		}
		// Rebuilds fragSrc by wrapping each recorded range in the tags. Ranges are added in scan
		// order, which is ascending, so copying between them keeps the text intact.
		if(offsetList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			int start = 0;
			for(int[] offset : offsetList){
				
				sb.append(fragSrc.substring(start, offset[0]));
				sb.append(preTags);
				sb.append(fragSrc.substring(offset[0], offset[1]));
				sb.append(postTags);
				start = offset[1];
			}
			if(start < fragSrc.length())
				sb.append(fragSrc.substring(start));
			
			fragSrc = sb.toString();
		}		
		
		// Every occurrence of each remembered span is replaced with its <hn> form.
		Iterator<Map.Entry<String, String>> iterator = synonymMap.entrySet().iterator();
	    while(iterator.hasNext()){
	    	Map.Entry<String, String> entry = iterator
	                .next();
	    	fragSrc = fragSrc.replace(entry.getKey(), entry.getValue());
	    }
	    
		return fragSrc;
	}

	
	/**
	 * Walks an expression tree depth first. For every equality node whose first operand is a
	 * highlight field with a value in result, it highlights that field's text against the
	 * operand's query word and stores the outcome in hlm by field name. Operator nodes return an
	 * empty string and leaves return their token text. A parent therefore sees its field name and
	 * query word only when those children are leaves.
	 */
	protected String lightFragment(Node node, Stack<Node> predecessors,
			Map<String, Object> result, List<IndexField> hfs, Map<String, String> hlm)
			throws Exception {

		if (Operator.isOperatorToken(node.toString())) {
			List<String> params = new ArrayList<String>();
			String item = null;
			predecessors.push(node);
			for (int i = 0; i < node.getCardinality(); i++) {
				item = lightFragment(node.getChild(i), predecessors, result,hfs,hlm);
				params.add(item);
			}
			predecessors.pop();
			// params.get(0) is the field name and params.get(1) is the compared value.
			if (node.toString().equals(Operator.EQ.getToken())
					&& this.isHighlightField(hfs, params.get(0))
					&& result.get(params.get(0)) != null) {
				String ht = null;
				String qw = params.get(1);
				// One pair of matching surrounding single or double quotes is removed from the
				// query word.
				if (qw.startsWith("\"") && qw.endsWith("\"")
						|| qw.startsWith("'") && qw.endsWith("'")) {
					qw = qw.substring(1, qw.length() - 1);
				}
				String frag = result.get(params.get(0)).toString();
				frag = StringUtils.removeTagFromText(frag);
				frag = StringUtils.transValue(frag);
				// If the field was already highlighted by an earlier node, that output becomes the
				// input, so repeated conditions accumulate highlights.
				if(hlm.get(params.get(0))!=null){
					frag = hlm.get(params.get(0)).toString();
					
				}
				try {
					ht = highlighter.highlight(getAnalyzer(), frag, qw);
					// 当没有匹配时，返回为空
					if (hlm.get(params.get(0))!=null&&ht==null) {
						hlm.put(params.get(0), hlm.get(params.get(0)));
					} else {
						hlm.put(params.get(0), ht);
					}
				} catch (Exception ex) {
					hlm.put(params.get(0), frag);
				}
			}

			return "";
		} else {
			return node.toString();
		}

	}

	/**
	 * Linear scan by exact field name over the highlight fields.
	 */
	private boolean isHighlightField(List<IndexField> hfs, String fn) {
		for (IndexField f : hfs) {
			if (f.getName().equals(fn))
				return true;
		}
		return false;
	}

	/**
	 * Copies the template character by character. On Block_Left it records the start of a block.
	 * On Block_Right with an open block, the name between them selects an expression block. The
	 * "query" block goes through queryMapper. Other blocks go through filterMapping, and a missing
	 * block becomes match_all. Characters inside a placeholder, and a Block_Right with no open
	 * block, are not copied. With the default template the result is {"filtered" : {"query":
	 * Q,"filter":F}}.
	 */
	private String assembleExp(Map<String,Node> expBlocks, IndexSchema inSch){
		int l = -1;
		String block ;
		StringBuilder wholeExp = new StringBuilder(""); // 操作表达式
		for (int i = 0; i < template.length(); i++) {
			if (String.valueOf(template.charAt(i)).equals(Block_Left)) {
				l = i;
			} else if (String.valueOf(template.charAt(i)).equals(Block_Right)) {
				if (l != -1) {
					String bn = template.substring(l + 1, i);
					Node node = expBlocks.get(bn);
					block ="";
					if(node != null){
						if(bn.equals("query")){
							ExpItem item = queryMapping(node, new Stack<Node>(), inSch);
							// The regex replaces every "]}" in the mapped query string, so every
							// array that closes an object gains the disable_coord flag.
							block = item.getElem().replaceAll("\\]\\}", "],\"disable_coord\" : true}");//将各clause评分均值屏蔽。
						}else{
							ExpItem item = filterMapping(node, new Stack<Node>(), inSch);
							block = item.getElem();
						}   									
					} else {
						block = "{\"match_all\" : { }}";
					}
					wholeExp.append(block);
				}
				l = -1;
			} else if (l == -1) {
				wholeExp.append(template.charAt(i));
			}
		}
		return wholeExp.toString();
	}

	/**
	 * The whole tree is rendered in one call by queryMapper.
	 */
	private ExpItem queryMapping(Node node, Stack<Node> predecessors,
			IndexSchema sch) {
			return queryMapper.mapTo(node, sch);
	}
	
	/**
	 * Post-order mapping. The children of an operator node are mapped first and collected into an
	 * Operation with that operator. The repository's OperatorMapping for that operation then
	 * renders it. Leaves become ExpItems holding their token text. predecessors holds the
	 * ancestors of the node being mapped.
	 */
	private ExpItem filterMapping(Node node, Stack<Node> predecessors,
			IndexSchema sch) {
		if (Operator.isOperatorToken(node.toString())) {
			Operation o = new Operation();
			o.setOperator(Operator.getOperator(node.toString()));
			ExpItem item;
			List<ExpItem> params = new ArrayList<ExpItem>();
			predecessors.push(node);
			for (int i = 0; i < node.getCardinality(); i++) {
				item = filterMapping(node.getChild(i), predecessors, sch);
				params.add(item);
			}
			predecessors.pop();
			o.setParams(params);
			OperatorMapping om = repos.getOperatorMapping(o);
			return om.mapTo(o, sch);
		} else {
			return new ExpItem(node.toString(), (short) 1);
		}
	}
	
	/**
	 * Builds {"filtered" : {"query":Q,"filter":F}} from whichever of the query and filter are
	 * present. Each part is prefixed with a comma, and the first character is dropped to remove
	 * the leading one. With neither present the result is {"filtered" : {}}.
	 */
	private String assembleExp(SearchRequest searchRequest,	IndexSchema inSch) {
	    final StringBuilder exp = new StringBuilder("{\"filtered\" : {");
	    final StringBuilder queryFilter = new StringBuilder();
	    final SearchQuery query = searchRequest.getQuery();
	    if(query != null) {
	        queryFilter.append(",").append("\"query\":").append(buildQuery(query, inSch, false));
	    }
        final SearchQuery filter = searchRequest.getFilter();
        if(filter != null) {
            // The filter is built with isFilter true, so its bool queries carry no disable_coord
            // flag.
            queryFilter.append(",").append("\"filter\":").append(buildQuery(filter, inSch, true));
        }   
        if(queryFilter.length() > 0) {
            exp.append(queryFilter.toString().substring(1));
        }
        exp.append("}}");
	    return exp.toString();
	}
	
	/**
	 * A bool query sorts its clauses by occur and builds each clause recursively. Any other query
	 * must be a SearchFieldQuery, or the cast throws. A bool query with no clauses yields null.
	 */
	private String buildQuery(SearchQuery query, IndexSchema inSch, boolean isFilter) {
	    if(query instanceof SearchBoolQuery) {
	        final SearchBoolQuery boolQuery = (SearchBoolQuery)query;
	        final List<SearchClause> clauses = boolQuery.getClauses();
	        if(clauses != null && clauses.size() > 0) {
	            final StringBuilder shouldBuilder = new StringBuilder();
	            int shouldSize = 0;
	            final StringBuilder mustBuilder = new StringBuilder();
	            int mustSize = 0;
	            final StringBuilder mustNotBuilder = new StringBuilder();
	            int mustNotSize = 0;
	            for(SearchClause clause : clauses) {
	                if(clause.getOccur() == SearchClause.Occur.SHOULD) {
	                    shouldBuilder.append(",").append(buildQuery(clause.getSearchQuery(), inSch, isFilter));
	                    shouldSize++;
	                } else if(clause.getOccur() == SearchClause.Occur.MUST) {
	                    mustBuilder.append(",").append(buildQuery(clause.getSearchQuery(), inSch, isFilter));
                        mustSize++;
                    } else if(clause.getOccur() == SearchClause.Occur.MUST_NOT) {
                        mustNotBuilder.append(",").append(buildQuery(clause.getSearchQuery(), inSch, isFilter));
                        mustNotSize++;
                    }
	            }
	            return buildBool(shouldSize, shouldBuilder, mustSize, mustBuilder, mustNotSize, mustNotBuilder, isFilter);
	        }
	        return null;
	        
	    } else {
	        return buildFieldQuery((SearchFieldQuery)query, inSch, isFilter);
	    }	   
	}
	
	/**
	 * Checks the field against the schema. An unknown field, or one with indexed == 0, throws
	 * OneSearchRTException. With indexed == 2, a QUERY_STRING search is switched to TERM. The
	 * schema's query analyzer and boost are then written onto the caller's SearchField before
	 * DslBuilderUtils renders it, so these changes persist on the request object.
	 */
	private String buildFieldQuery(SearchFieldQuery query, IndexSchema inSch, boolean isFilter) {
	    final SearchField searchField = query.getSearchField();
	    if(searchField != null) {
	        final IndexField indexField = inSch.getIndexFieldByName(searchField.getField());
	        if(indexField == null) {
	            throw new OneSearchRTException("没有找到字段[" + searchField.getField() + "]的索引模式.");
	        }
	        if(indexField.getIndexed() == 0) { 
	            throw new OneSearchRTException("字段[" + searchField.getField() + "]不是索引字段，不能参与搜索.");
            }
	        if(searchField.getQueryType() == SearchField.QueryType.QUERY_STRING && indexField.getIndexed() == 2) {
	            searchField.setQueryType(SearchField.QueryType.TERM);
	        }
	        
	        searchField.setAnalyzer(indexField.getQueryAnalyzer());
	        searchField.setBoost(indexField.getBoost());
	        String fieldBuild = DslBuilderUtils.fieldBuild(searchField, isFilter);
	        return fieldBuild;
	    } else {
	        return null;
	    }	    
	}
	
	/**
	 * Example: one should clause A and two must clauses B and C give
	 * {"bool":{"should":A,"must":[B,C],"disable_coord":true}} in a query. In a filter the
	 * disable_coord flag is left out. Returns null when all three counts are zero.
	 */
	private String buildBool(int shouldSize, StringBuilder shouldBuilder, int mustSize, StringBuilder mustBuilder, int mustNotSize, StringBuilder mustNotBuilder, boolean isFilter) {
	    int boolSize = 0;
	    final StringBuilder boolBuilder = new StringBuilder();
	    String should = buildTerms(shouldSize, shouldBuilder);
	    if(should != null) {
	        should = new StringBuilder("\"should\":").append(should).toString();
	        boolBuilder.append(",").append(should);
	        boolSize++;
	    }
	    String must = buildTerms(mustSize, mustBuilder);
	    if(must != null) {
	        must = new StringBuilder("\"must\":").append(must).toString();
            boolBuilder.append(",").append(must);
            boolSize++;
	    }
	    String mustNot = buildTerms(mustNotSize, mustNotBuilder);
	    if(mustNot != null) {
	        mustNot = new StringBuilder("\"must_not\":").append(mustNot).toString();
            boolBuilder.append(",").append(mustNot);
            boolSize++;
        }
	    String bool = null;
	    if(boolSize > 0) {
	        bool = new StringBuilder("{\"bool\":{").append(boolBuilder.toString().substring(1)).toString();  
    	    if(!isFilter) {
    	        bool += ",\"disable_coord\":true";
    	    }
            bool += "}}";           
	    }
	    return bool;
	}
	
	/**
	 * Drops the leading comma. A single clause is returned bare, and two or more are wrapped in a
	 * JSON array.
	 */
	private String buildTerms(int size, StringBuilder builder) {
	    if(size > 0) {
	        String terms = builder.toString().substring(1).toString();
            if(size > 1) {
                terms = new StringBuilder("[").append(terms).append("]").toString();
            }           
            return terms;
	    }
	    return null;    
	}
	
	/**
	 * Fetches the document without a query string, so nothing is highlighted. It reads
	 * contentField from the hit's _source and returns "" when the source or field is absent. An
	 * invisible document throws through snapshotHit.
	 */
	@Override
	public String getContent(String docKey, String contentField, IndexSchema sch,
			SearchBoolQuery authAreaFilter, SearchBoolQuery orgFilter,
			SearchBoolQuery authPermFilter) throws Exception {
		SearchHit hit = snapshotHit(docKey, null, contentField, 0, null, null, sch,
				authAreaFilter, orgFilter, authPermFilter);
		Map<String, Object> source = hit.sourceAsMap();
		Object content = source == null ? null : source.get(contentField);
		return content == null ? "" : content.toString();
	}

	/**
	 * With a query string, the field's highlight fragments are joined by single spaces;
	 * snapshotHit requests one fragment. Without a query string, or with no highlight, the result
	 * is "".
	 */
	@Override
	public String getSnapshot(String docKey, String field, int maxLength,
			String queryString, String preTags, String postTags, IndexSchema sch,
			SearchBoolQuery authAreaFilter, SearchBoolQuery orgFilter,
			SearchBoolQuery authPermFilter) throws Exception {
		SearchHit hit = snapshotHit(docKey, queryString, field, maxLength, preTags,
				postTags, sch, authAreaFilter, orgFilter, authPermFilter);
		StringBuilder sb = new StringBuilder();
		HighlightField hf = hit.highlightFields() == null ? null : hit.highlightFields().get(field);
		if (hf != null && hf.fragments() != null) {
			for (String fragment : hf.fragments()) {
				sb.append(" ").append(fragment);
			}
		}
		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/**
	 * The document under docKey, if it passes every given filter; with a query string the field
	 * is highlighted in one fragment of maxLength. A document the filters hide is access denied.
	 */
	private SearchHit snapshotHit(String docKey, String queryString, String field,
			int maxLength, String preTags, String postTags, IndexSchema sch,
			SearchBoolQuery authAreaFilter, SearchBoolQuery orgFilter,
			SearchBoolQuery authPermFilter) throws Exception {
		// The document is selected by an exact TERM match on docKey, as a MUST clause.
		SearchBoolQuery query = new SearchBoolQuery();
		NormalSearchField docKeyField = new NormalSearchField();
		docKeyField.setField("docKey");
		docKeyField.setText(docKey);
		docKeyField.setQueryType(SearchField.QueryType.TERM);
		SearchFieldQuery docKeyQuery = new SearchFieldQuery();
		docKeyQuery.setSearchField(docKeyField);
		query.addQuery(docKeyQuery, SearchClause.Occur.MUST);
		// In an Elasticsearch bool query that has a must clause, a should clause does not restrict
		// matching. It only gives the highlighter query terms to mark in the field.
		if (queryString != null) {
			NormalSearchField textField = new NormalSearchField();
			textField.setField(field);
			textField.setText(queryString);
			SearchFieldQuery textQuery = new SearchFieldQuery();
			textQuery.setSearchField(textField);
			query.addQuery(textQuery, SearchClause.Occur.SHOULD);
		}
		SearchBoolQuery filter = new SearchBoolQuery();
		// Every permission filter that is present must match. Null filters are skipped.
		for (SearchBoolQuery f : new SearchBoolQuery[] { authAreaFilter, orgFilter, authPermFilter }) {
			if (f != null) {
				filter.addQuery(f, SearchClause.Occur.MUST);
			}
		}
		SearchRequest request = new SearchRequest();
		request.setQuery(query);
		// The filter is attached only when at least one filter was given; otherwise the filtered
		// query has no filter part.
		if (!filter.getClauses().isEmpty()) {
			request.setFilter(filter);
		}
		Client client = ESClientFactoryBean.getTransportClient();
		// Uses the same single-type index choice as the search paths.
		SearchRequestBuilder builder = SysConfigUtils.singleType ? client.prepareSearch("ekp")
				.setTypes("doc") : client.prepareSearch(sch.getIndex()).setTypes(sch.getType());
		// Only the top hit is needed, since docKey is expected to select one document.
		builder.setQuery(this.assembleExp(request, sch)).setFrom(0).setSize(1);
		if (queryString != null) {
			// maxLength becomes the fragment size, with a single fragment, using the caller's own
			// tags.
			builder.addHighlightedField(field, maxLength, 1);
			builder.setHighlighterPreTags(preTags);
			builder.setHighlighterPostTags(postTags);
			builder.setHighlighterOrder("score");
		}
		SearchResponse response = builder.execute().actionGet();
		// No hit means the document either does not exist or is hidden by the filters. Both cases
		// are reported as access denied.
		if (response.hits().getHits().length == 0) {
			throw new AuthenticationFailureException("global.accessDenied");
		}
		return response.hits().getHits()[0];
	}

	public OperatorMappingRepository getRepos() {
		return repos;
	}

	public void setRepos(OperatorMappingRepository repos) {
		this.repos = repos;
	}

	public Highlighter getHighlighter() {
		return highlighter;
	}

	public void setHighlighter(Highlighter highlighter) {
		this.highlighter = highlighter;
	}

	public String getTemplate() {
		return template;
	}

	/**
	 * The new template's placeholders must use the current Block_Left and Block_Right characters
	 * and name blocks that callers supply; unnamed blocks become match_all.
	 */
	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * Loads the analyzer from the Spring context on first use and caches it. The context must
	 * already be set when no analyzer was injected.
	 */
	public Analyzer getAnalyzer() {
		if(analyzer == null)
			analyzer = (Analyzer) appCtx.getBean("analyzer");
		return analyzer;
	}

	public void setAnalyzer(Analyzer analyzer) {
		this.analyzer = analyzer;
	}

	public String getBlock_Left() {
		return Block_Left;
	}

	/**
	 * Must stay a single character that matches the opening delimiter used in the template.
	 */
	public void setBlock_Left(String block_Left) {
		Block_Left = block_Left;
	}

	public String getBlock_Right() {
		return Block_Right;
	}

	public void setBlock_Right(String block_Right) {
		Block_Right = block_Right;
	}

	/**
	 * Called by Spring because the class is ApplicationContextAware. It supplies the context for
	 * the lazy analyzer lookup.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appCtx = applicationContext;		
	}

	

	public Mapper getQueryMapper() {
		return queryMapper;
	}

	public void setQueryMapper(Mapper queryMapper) {
		this.queryMapper = queryMapper;
	}
	
	public void setFacetSchemaDao(FacetSchemaDao facetSchemaDao) {
		this.facetSchemaDao = facetSchemaDao;
	}

}
