/*
 * Turns the application's search model into queries for a REST Elasticsearch client, runs them
 * against the "ekp" index and reshapes the hits for callers. The paged path runs
 * pageSearch(SearchRequest, IndexSchema), then assembleExp, then the recursive buildQuery,
 * buildFieldQuery and fieldBuild, and free-text fields end in buildQueryString, which adds
 * proximity and phrase clauses for ranking. Each hit becomes a map of string values. Its highlight
 * fragments are spliced into full values and widened by fragmentComplete to cover nearby text that
 * continues the query; for the "like" bond, cleanBondLike then trims them to whole-query matches.
 * getContent and getSnapshot fetch one document by docKey under optional permission filters built
 * by the same buildQuery. The static textPhraseOpen_config is written by assembleExp and read by
 * buildQueryString, and the overloads taking expression trees or templates throw.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.elasticsearch.rest.analysis.AnalyzeRequest;
import com.selnotix.elasticsearch.rest.analysis.AnalyzeToken;
import com.selnotix.elasticsearch.rest.client.RestClient;
import com.selnotix.elasticsearch.rest.index.IndexMissingException;
import com.selnotix.elasticsearch.rest.query.BoolQuery;
import com.selnotix.elasticsearch.rest.query.ExistsQuery;
import com.selnotix.elasticsearch.rest.query.OneSearchBoolQuery;
import com.selnotix.elasticsearch.rest.query.OneSearchQueryStringQuery;
import com.selnotix.elasticsearch.rest.query.OneSearchSpanNearQuery;
import com.selnotix.elasticsearch.rest.query.PhraseQuery;
import com.selnotix.elasticsearch.rest.query.PrefixQuery;
import com.selnotix.elasticsearch.rest.query.Query;
import com.selnotix.elasticsearch.rest.query.RangeQuery;
import com.selnotix.elasticsearch.rest.query.TermQuery;
import com.selnotix.elasticsearch.rest.query.WildcardQuery;
import com.selnotix.elasticsearch.rest.search.Highlight;
import com.selnotix.elasticsearch.rest.search.HighlightField;
import com.selnotix.elasticsearch.rest.search.SearchHit;
import com.selnotix.elasticsearch.rest.search.SearchResponse;
import com.selnotix.elasticsearch.rest.search.TermsAggsSearchResponse;
import com.selnotix.elasticsearch.rest.search.aggregations.Agg;
import com.selnotix.elasticsearch.rest.search.aggregations.Bucket;
import com.selnotix.elasticsearch.rest.search.aggregations.TermsAggregation;
import com.selnotix.elasticsearch.rest.source.FetchSource;
import com.selnotix.kmss.common.exception.AuthenticationFailureException;
import com.selnotix.kmss.sys.ftsearch.expand.service.spring.SysFtsearchExpandConfig;
import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.core.DisMaxQuery;
import com.selnotix.kmss.third.ftsearch.core.NormalSearchField;
import com.selnotix.kmss.third.ftsearch.core.OneSearchDisMaxQuery;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import com.selnotix.kmss.third.ftsearch.core.RangeSearchField;
import com.selnotix.kmss.third.ftsearch.core.SearchBoolQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchClause;
import com.selnotix.kmss.third.ftsearch.core.SearchField;
import com.selnotix.kmss.third.ftsearch.core.SearchFieldQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchRequest;
import com.selnotix.kmss.third.ftsearch.core.SortBean;
import com.selnotix.kmss.third.ftsearch.core.SortOrder;
import com.selnotix.kmss.third.ftsearch.engine._SearchService;
import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.search.facet.terms.TermsFacet;
import org.elasticsearch.search.facet.terms.strings.InternalStringTermsFacet;
import org.nlpcn.commons.lang.jianfan.JianFan;

/**
 * Keeps no instance state: each call gets its client from ESRestClientFactry.getClient() and
 * builds new request objects, so the only shared state is the static textPhraseOpen_config.
 */
public class RestSearchServiceImpl implements _SearchService {
	private static Log log = LogFactory.getLog(RestSearchServiceImpl.class);

	/**
	 * Passed to the highlighter as one string of boundary characters; it mixes ASCII punctuation
	 * with full-width Chinese punctuation plus space, tab and newline, so fragments can break at
	 * sentence or word edges in either script.
	 */
	private static final char[] BOUNDARY_CHARS = { '.', ',', '!', '?', '。', '，', '！', '？', ' ', '\t','\n' };
	/**
	 * Fields exempt from the 200-character cut on source values, and whose highlight fragment is
	 * spliced back into the whole source value instead of standing alone.
	 */
	private static final String[] showFullValue = { "docKey", "subject",
			"title", "fileName", "addField1", "addField2", "addField3",
			"addField4", "addField5", "addField6", "addField7" };
	/**
	 * Query analyzer used by fieldBuild when the field carries none; only the QUERY_STRING branch
	 * passes it on.
	 */
	private static final String analyzerName = "whitespace";
	/**
	 * Value that switches on the span-near and phrase clauses in buildQueryString; also the
	 * fallback whenever the configured value is empty.
	 */
	private static final String TEXT_PHRASE_OPEN = "1";
	/**
	 * Written on every assembleExp call and read in buildQueryString; being static and public it
	 * is shared by all instances and threads, so queries built through getContent or getSnapshot
	 * see whatever the last assembleExp stored, or the fallback while it is still null.
	 */
	public static String textPhraseOpen_config = null;
	
	/**
	 * Delegates to the tree-based pageSearch, which always throws OneSearchRTException, so this
	 * overload never returns a result.
	 */
	@Override
	public List<Map<String, Object>> search(final Node root,
			final IndexSchema sch) {
		return this.pageSearch(root, sch, null);
	}

	/**
	 * Throws OneSearchRTException whatever the arguments.
	 */
	@Override
	public List<Map<String, Object>> pageSearch(final Node root,
			final IndexSchema sch, final PageAndSortDTO pageAndSort) {
		//这里是树表达式，不是表达式字符串
		throw new OneSearchRTException(
				"方法已被废除.");
	}

	/**
	 * Always throws OneSearchRTException; paged searches have to go through
	 * pageSearch(SearchRequest, IndexSchema).
	 */
	@Override
	public List<Map<String, Object>> pageSearch(final String expTemplate,
			final Map<String, Node> expBlocks, final IndexSchema inSch,
			final PageAndSortDTO page) {
		 //没用了
		throw new OneSearchRTException(
				"方法已被废除.");
	}

	/**
	 * Builds the top-level bool: the request filter, if any, ANDed with docType=doc goes in filter
	 * context, so it narrows results without affecting scores, and the converted query, if
	 * present, goes in must. With no query the bool holds only the filter and matches every
	 * doc-type document the filter lets through.
	 */
	private Query assembleExp(final SearchRequest searchRequest,
			final IndexSchema inSch) {
		// Refreshed before buildQuery runs so that buildQueryString sees the current switch; a
		// failure is only logged at debug level and leaves the previous value in place.
		try {  //解析加点语义查询配置开关
			textPhraseOpen_config = new SysFtsearchExpandConfig().getTextPhraseOpen();
		} catch (Exception e) {
			log.debug("",e);
		}
		Query queryBuilder = null;
		SearchQuery query = searchRequest.getQuery();
		if (query != null) {
			queryBuilder = this.buildQuery(query, inSch);
		}
		// Applied in every case, either alone or as a second must beside the request filter, so
		// entries whose docType is not doc never reach the results.
		TermQuery docType = new TermQuery("docType", "doc");
		Query filterBuilder = null;
		SearchQuery filter = searchRequest.getFilter();
		if (filter != null) {
			BoolQuery filterBool = new BoolQuery();
			filterBool.must(this.buildQuery(filter, inSch));
			filterBool.must(docType);
			filterBuilder = filterBool;
		} else {
			filterBuilder = docType;
		}
		final BoolQuery bool = new BoolQuery();
		bool.filter(filterBuilder);
		if (queryBuilder != null) {
			bool.must(queryBuilder);
		}
		return bool;
	}

	/**
	 * Recursively maps the core query tree onto REST query objects: bool clauses keep their
	 * SHOULD/MUST/MUST_NOT role and the boost, both dis-max kinds copy tie breaker and boost (plus
	 * ignoreLower for the OneSearch kind), and anything else is treated as a SearchFieldQuery
	 * leaf. A bool with a null or empty clause list yields null, and a query of any other type
	 * fails the cast with ClassCastException.
	 */
	private Query buildQuery(final SearchQuery query, final IndexSchema inSch) {
		Query qb = null;
		if (query instanceof SearchBoolQuery) {
			SearchBoolQuery boolQuery = (SearchBoolQuery) query;
			List<SearchClause> clauses = boolQuery.getClauses();
			if (clauses != null && clauses.size() > 0) {
				BoolQuery bool = new BoolQuery();
				bool.boost(boolQuery.getBoost());
				// Clauses whose occur is none of the three checked values are skipped without
				// error.
				for (SearchClause clause : clauses) {
					if (clause.getOccur() == SearchClause.Occur.SHOULD) {
						bool.should(buildQuery(clause.getSearchQuery(),inSch));
					} else if (clause.getOccur() == SearchClause.Occur.MUST) {
						bool.must(buildQuery(clause.getSearchQuery(),inSch));
					} else if (clause.getOccur() == SearchClause.Occur.MUST_NOT) {
						bool.mustNot(buildQuery(clause.getSearchQuery(),inSch));
					}
				}
				qb = bool;
			}
		} else if (query instanceof DisMaxQuery) {
			// Fully qualified because the core DisMaxQuery imported above has the same simple
			// name.
			com.selnotix.elasticsearch.rest.query.DisMaxQuery disMaxQuery = new com.selnotix.elasticsearch.rest.query.DisMaxQuery();
			DisMaxQuery srcDisMaxQuery = (DisMaxQuery) query;
			disMaxQuery.tieBreaker(srcDisMaxQuery.getTieBreaker());
			disMaxQuery.boost(srcDisMaxQuery.getBoost());
			for (SearchQuery searchQuery : srcDisMaxQuery.getQueries()) {
				disMaxQuery.add(buildQuery(searchQuery,inSch));
			}
			qb = disMaxQuery;
		} else if (query instanceof OneSearchDisMaxQuery) {
			com.selnotix.elasticsearch.rest.query.OneSearchDisMaxQuery osDisMaxQuery = new com.selnotix.elasticsearch.rest.query.OneSearchDisMaxQuery();
			OneSearchDisMaxQuery srcOsDisMaxQuery = (OneSearchDisMaxQuery) query;
			osDisMaxQuery.tieBreaker(srcOsDisMaxQuery.getTieBreaker());
			osDisMaxQuery.ignoreLower(srcOsDisMaxQuery.isIgnoreLower());
			osDisMaxQuery.boost(srcOsDisMaxQuery.getBoost());
			for (SearchQuery searchQuery : srcOsDisMaxQuery.getQueries()) {
				osDisMaxQuery.add(buildQuery(searchQuery,inSch));
			}
			qb = osDisMaxQuery;
		} else {
			SearchFieldQuery fieldQuery = (SearchFieldQuery) query;
			qb = buildFieldQuery(fieldQuery, inSch);
		}
		return qb;
	}

	/**
	 * Checks the leaf's field against the schema before building it: an unknown field or one with
	 * indexed 0 raises OneSearchRTException, indexed 2 turns a QUERY_STRING search into an exact
	 * TERM search, and the schema's query analyzer and boost then overwrite what the request
	 * carried. Returns null when the leaf has no SearchField.
	 */
	private Query buildFieldQuery(final SearchFieldQuery query, final IndexSchema inSch) {
		SearchField searchField = query.getSearchField();
		if (searchField != null) {
			IndexField iField = inSch.getIndexFieldByName(searchField
					.getField());
			if (iField == null) {
				throw new OneSearchRTException("没有找到字段["+ searchField.getField() + "]的索引模式.");
			}
			if (iField.getIndexed() == 0) {
				throw new OneSearchRTException("字段["+ searchField.getField() + "]不是索引字段，不能参与搜索.");
			}
			if ((searchField.getQueryType() == SearchField.QueryType.QUERY_STRING)&& iField.getIndexed() == 2) {
				searchField.setQueryType(SearchField.QueryType.TERM);
			}
			// These setters change the caller's SearchField object, so the schema values stay on
			// it after this call.
			searchField.setAnalyzer(iField.getQueryAnalyzer());
			searchField.setBoost(iField.getBoost());
			return fieldBuild(searchField);
		} 
	
		return null;
	}

	/**
	 * Builds one leaf query. NormalSearchField supports TERM (exact text, no analysis),
	 * QUERY_STRING (handed to buildQueryString), WILDCARD, PREFIX and MISSING; RangeSearchField
	 * becomes a range query. Any other query type or field subclass returns null.
	 */
	private Query fieldBuild(final SearchField searchField) {
		String queryAnalizer = analyzerName;
		if(searchField.getAnalyzer()!=null) {
			queryAnalizer = searchField.getAnalyzer();
		}

		if (searchField instanceof NormalSearchField) {
			SearchField.QueryType queryType =  searchField.getQueryType();
			NormalSearchField nsField = (NormalSearchField) searchField;

			if (queryType == SearchField.QueryType.TERM) {
				TermQuery pubDateQuery = new TermQuery(nsField.getField(),nsField.getText());
				pubDateQuery.boost(nsField.getBoost());
				return pubDateQuery;
			} else if (queryType == SearchField.QueryType.QUERY_STRING) {
				return buildQueryString(searchField.getBond(),nsField.getField(),nsField.getText(),queryAnalizer,
								nsField.getBoost());
			} else if (queryType == SearchField.QueryType.WILDCARD) {
				// The text is wrapped in stars on both sides, so "abc" becomes "*abc*" and matches
				// that text anywhere inside a term.
				WildcardQuery wildQuery = new WildcardQuery(
						nsField.getField(), "*"
								+ nsField.getText() + "*");
				wildQuery.boost(nsField.getBoost());
				return wildQuery;
			} else if (queryType == SearchField.QueryType.PREFIX) {
				PrefixQuery prefixQuery = new PrefixQuery(
						nsField.getField(), nsField.getText());
				prefixQuery.boost(nsField.getBoost());
				return prefixQuery;
			} else if (queryType == SearchField.QueryType.MISSING) {
				ExistsQuery existsQuery = new ExistsQuery(
						nsField.getField());
				// MISSING is expressed as a bool holding only a must_not exists clause, so
				// documents that have the field are excluded.
				BoolQuery mustBool = new BoolQuery();
				mustBool.mustNot(existsQuery);
				return mustBool;
			}

		} else if (searchField instanceof RangeSearchField) {
			RangeSearchField rsField = (RangeSearchField) searchField;
			// Each bound is set only when StringUtil.isNotNull accepts it, and the include flag
			// picks gte/gt or lte/lt; from "10" inclusive and to "20" exclusive gives gte 10 and
			// lt 20, and with neither bound the range query carries no limits.
			RangeQuery rangeQuery = new RangeQuery(
					rsField.getField());
			if (StringUtil.isNotNull(rsField.getFrom())) {
				if (rsField.isIncludeLower()) {
					rangeQuery.gte(rsField.getFrom());
				} else {
					rangeQuery.gt(rsField.getFrom());
				}
			}
			if (StringUtil.isNotNull(rsField.getTo())) {
				if (rsField.isIncludeUpper()) {
					rangeQuery.lte(rsField.getTo());
				} else {
					rangeQuery.lt(rsField.getTo());
				}
			}
			rangeQuery.boost(rsField.getBoost());
			return rangeQuery;
		}
		return null;
	}

	/**
	 * Builds the free-text query. Runs of spaces are collapsed first and runs of tabs after, so "a
	 * b" and "a\t\tb" both become "a b". LIKE is run as AND with the default analyzer and flagged,
	 * which later adds an exact phrase. near, over and the synonym factor start from defaults that
	 * the OneSearch config can override. bond must not be null, since its string form drives the
	 * comparison and the operator.
	 */
	private Query buildQueryString(SearchField.Bond bond,String field, String text, String analyzer,float boost)  {
		if(text!=null) {
			//搜索关键字里面有多个空格、制表符时，搜索文本里就只保留一个空格，避免搜索关键字不同但来源数据一样。
			text = text.replaceAll(" +", " ");    //多个空格替换成一个空格
			text = text.replaceAll("\t+", " ");   //多个制表符替换成一个空格
		}
		boolean isBondLike =  false;
		if(SearchField.Bond.LIKE.equals(bond)) {     
			isBondLike = true;
			bond = SearchField.Bond.AND;
			analyzer = "default";    //将全词变为按单个字去匹配，再后面增加高亮过滤功能cleanBondLike
		}


		// Defaults kept when the config map lacks a key or cannot be read; textPhraseOpen falls
		// back to "1" when the static switch is empty.
		String near="0.5",over="2.0",synonymFactor="15.0",textPhraseOpen=StringUtils.isEmpty(textPhraseOpen_config)?TEXT_PHRASE_OPEN:textPhraseOpen_config;
		// Any failure while loading the map or casting its values is logged at debug level and the
		// defaults above stay.
		try {
			Map map = OnesearchConfigUtil.loadOnesearchConfig();
			String vnear = (String)map.get("kmss.onesearch.config.near");
			if(vnear!=null) {
				near = vnear;
			}
			String vover = (String)map.get("kmss.onesearch.config.over");
			if(vover!=null) {
				over = vover;
			}
			String vSynonymFactor = (String)map.get("kmss.onesearch.config.synonym.factor");
			if(vSynonymFactor!=null) {
				synonymFactor = vSynonymFactor;
			}
			String temp = textPhraseOpen_config;
			textPhraseOpen = StringUtils.isEmpty(temp)?TEXT_PHRASE_OPEN:temp;
		}catch(Exception e) {
			log.debug("",e);

		}
		OneSearchQueryStringQuery qs = new OneSearchQueryStringQuery(field,text);
		qs.analyzer(analyzer);
		qs.boost(boost);
		// AND forces near to 1.0 over any configured value, and LIKE, already rewritten to AND,
		// also forces over to 1.0; other bonds keep the configured values.
		if(SearchField.Bond.AND.toString().equals(bond.toString())) { //AND=与(每个词都要匹配) 
			near="1.0"; //匹配更加严格
			if(isBondLike) {
				over = "1.0";//匹配更加严格
			}
		}
		// The configured strings are parsed here, outside the try, so a non-numeric value makes
		// this method throw NumberFormatException.
		qs.near(Float.parseFloat(near));  //越大排序越靠前
		qs.over(Float.parseFloat(over));   //越大越是排在前
		qs.synonymFactor(Float.parseFloat(synonymFactor)); //近义词权重因子
		// The operator is the bond's string form in lower case; after the LIKE rewrite it is the
		// AND value's.
		qs.operator(bond.toString().toLowerCase());
		qs.coordBase(10.0f);

		// 如果不是*开头或者结尾，则增加短语查询以提高权重
		if (text!=null && !text.startsWith("*") && !text.endsWith("*")) {
			// For LIKE both the query-string query and a phrase with slop 0 must match, so the
			// words have to appear next to each other and in order.
			if(isBondLike) {     //处理BondLike
				//短语查询
				PhraseQuery phrase0 = new PhraseQuery(field,text);
				phrase0.analyzer("default");
				phrase0.boost(boost);
				phrase0.slop(0);	
				BoolQuery mustBool = new BoolQuery();
				mustBool.must(qs);  
				mustBool.must(phrase0);
				return mustBool;
				
			}else{ //处理非BondLike
				// The switch is compared ignoring case; when it is on, three should clauses of a
				// OneSearchBoolQuery are built: the query-string query, a span-near with slop 5 in
				// order and a phrase with slop 5, the last two on the default analyzer with the
				// field's boost.
				if(StringUtils.equalsIgnoreCase(textPhraseOpen, TEXT_PHRASE_OPEN)) {  //配置开启时才进行加点查询处理
					OneSearchSpanNearQuery spanNearQuery = new OneSearchSpanNearQuery(field,text);
					spanNearQuery.analyzer("default");
					spanNearQuery.slop(5);
					spanNearQuery.boost(boost);
					spanNearQuery.inOrder(true);
					//短语查询
					PhraseQuery phrase5 = new PhraseQuery(field,text);
					phrase5.analyzer("default");
					phrase5.boost(boost);
					phrase5.slop(5);
					OneSearchBoolQuery b = new OneSearchBoolQuery();
					b.should(qs);
					b.should(spanNearQuery);
					b.should(phrase5);
					b.coordBase(10.0f);
					return b;
				}
			}
		}
		// Reached for null text or text starting or ending with "*", and for non-LIKE text while
		// the phrase switch is not "1".
		return qs;
	}

	/**
	 * Runs a paged search and returns one map per hit, then a map holding "_totalhits", then a map
	 * of facets (empty when the response has no aggregations), so callers read the last two
	 * entries by position. Returns null when the response reports no hits. IndexMissingException
	 * becomes OneSearchRTException; every other exception, including schema errors from
	 * buildFieldQuery, is rethrown as ElasticSearchException.
	 */
	@Override
	public List<Map<String, Object>> pageSearch(SearchRequest searchRequest,IndexSchema sch) {
		try {
			RestClient client = ESRestClientFactry.getClient();
			com.selnotix.elasticsearch.rest.search.SearchRequest searchBuilder = new com.selnotix.elasticsearch.rest.search.SearchRequest();
			String srcQueryString = null;
			String bond = null;
			// srcQueryString and bond only drive the later highlight processing; without addInfo
			// both stay null and fragmentComplete returns fragments unchanged.
			Map<String, String> addInfo = searchRequest.getAddInfo();
			if(addInfo!=null) {
				 srcQueryString = addInfo.get("srcQueryString");
				 bond = addInfo.get("bond");
			}

			searchBuilder.setQuery(this.assembleExp(searchRequest, sch));
			String preTags = searchRequest.getPreTags();
			String postTags = searchRequest.getPostTags();
			String synonymPreTags = searchRequest.getSynonymPreTags()!=null?searchRequest.getSynonymPreTags():preTags;   //近义词高亮前缀，没有的话就使用指定的前缀
			String synonymPostTags = searchRequest.getSynonymPostTags()!=null?searchRequest.getSynonymPostTags():postTags;//近义词高亮后缀，没有的话就使用指定的后缀
			Highlight highlight = new Highlight();
			// A field is highlighted only where the query matched on that field, and every
			// requested field gets the same HighlightField settings.
			highlight.setRequireFieldMatch(true);
			if (searchRequest.getHighlightedFields() != null) {
				for (String highlightedFiled : searchRequest
						.getHighlightedFields()) {
					HighlightField hlField = new HighlightField(100,2,0);
					highlight.addHighlight(highlightedFiled, hlField);
				}
			}
			// The request's tags wrap every highlight; the splicing and widening steps below strip
			// and search for these same strings in the fragments.
			highlight.setPreTags(Arrays.asList(preTags));
			highlight.setPostTags(Arrays.asList(postTags));
			highlight.setOrder(HighlightField.Order.SCORE);
			highlight.setBoundaryMaxScan(20);
			highlight.setBoundaryChars(new String(BOUNDARY_CHARS));
			searchBuilder.setHighlight(highlight);
			if(searchRequest.getResultFields()!=null) {
				FetchSource fetchSource = new FetchSource();
				fetchSource.setIncludes(searchRequest.getResultFields());
				searchBuilder.setFetchSource(fetchSource );
			}
			// Number of pinned rows shown ahead of normal results; a non-numeric value throws
			// NumberFormatException, which ends up wrapped as ElasticSearchException.
			int firstAreaNum = 0;
			if(addInfo!=null && addInfo.get("firstAreaRowsize")!=null) { //处理置顶
				String firstAreaRowsize = addInfo.get("firstAreaRowsize");
				if(firstAreaRowsize.trim().length()>0) {
					firstAreaNum = Integer.parseInt(firstAreaRowsize);   //置顶数量
				}
			}

			if(searchRequest.getSort()!=null) {
				for(SortBean sb :searchRequest.getSort()) {
					String sortField =  sb.getField();
					// The pseudo field _score_time is sorted as _near_score and other names pass
					// through; ascending is used only for SortOrder.ASC, anything else sorts
					// descending.
					if("_score_time".equals(sortField)) {
						sortField = "_near_score";    //top 匹配
					}
					searchBuilder.addSort(sortField,(sb.getOrder()==SortOrder.ASC)?com.selnotix.elasticsearch.rest.search.sort.SortOrder.ASC:com.selnotix.elasticsearch.rest.search.sort.SortOrder.DESC);				

				}
			}
			// Pinned rows take the first page's first slots, so page 1 asks for pageSize minus
			// pinned and later pages start that many rows earlier; with pageSize 10 and 3 pinned,
			// page 1 is from 0 size 7, page 2 from 7 size 10 and page 3 from 17, with no gap or
			// overlap.
			if(searchRequest.getPageNo() < 2) {
				searchBuilder.setFrom(
						(searchRequest.getPageNo() - 1)
								* searchRequest.getPageSize());
				searchBuilder.setSize(searchRequest.getPageSize() - firstAreaNum);
			} else {
				searchBuilder.setFrom(
						(searchRequest.getPageNo() - 1)
								* searchRequest.getPageSize()
								- firstAreaNum);
				searchBuilder.setSize(searchRequest.getPageSize());
			}
			Map facetMapInfo = searchRequest.getFacets();
			// facets
			if (facetMapInfo != null) {
				String facetFields = (String)facetMapInfo.get("facetFields");
				if (!StringUtil.isNotNull(facetFields)) {
					//不需要facete
				} else {
					// facetFields is semicolon-separated; each name becomes a terms aggregation
					// under the same name, with up to 10000 buckets of at least one document each,
					// ordered by key ascending.
					String[] fields = facetFields.split(";");
					for (int i = 0; i < fields.length; i++) {
						String name = fields[i];
						Agg.TermsAgg termsAgg = new Agg.TermsAgg(name);
						termsAgg.size(10000);
						termsAgg.minDocCount(1);
						termsAgg.showTermDocCountError(true);
						termsAgg.addOrder("_key", com.selnotix.elasticsearch.rest.search.sort.SortOrder.ASC);
						searchBuilder.addAgg(name, termsAgg);
					}
				}
			}

			// Scores are kept even when sorting by fields, and total hits are counted up to
			// Integer.MAX_VALUE instead of a smaller cap.
			searchBuilder.setTrackScores(true);
			searchBuilder.setTrackTotalHitsUpTo(Integer.MAX_VALUE);
			long startEsSearch = System.currentTimeMillis(); //开始调用es
			log.debug(searchBuilder);
			TermsAggsSearchResponse resp = client.termsAggSearch("ekp",searchBuilder);
			long endFromEs = System.currentTimeMillis(); //调用es结束
			log.debug("search cost time from es : " + (endFromEs - startEsSearch));
			// A missing hits object, a missing total or a zero total all lead to the null return
			// below.
			if (resp.getHits()!=null && resp.getHits().getTotalHits()!=null && resp.getHits().getTotalHits().getValue() > 0) {
				List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
				for (SearchHit hit : resp.getHits().getHits()) {
					Map<String,String[]> highlightResult = hit.getHighlight();
					Map<String, Object> fields = hit.getSource();
					Map<String, Object> m = new HashMap<String, Object>();
					// Every source value is reduced to its string form, so a multi-valued field
					// becomes one string; values of fields outside showFullValue keep only their
					// first 200 characters.
					for (Map.Entry<String,Object> field : fields.entrySet()) {
						String name = field.getKey();
						Object values = field.getValue();
						String value = null;
						if (values != null) {
							value = values.toString(); //不区分单值多值
						}
						
						if (!showFullValue(name) && value != null && value.length() > 200) {
							value = value.substring(0, 200);
						}
						m.put(name, value);
					}
					
					//高亮结果回写
					if(highlightResult!=null) {
						//处理高亮字段
						for(Map.Entry<String,String[]> hlField:highlightResult.entrySet()) {
							String fieldName = hlField.getKey();
							if (fieldName != null) {
								
								String[] valueTexts =  hlField.getValue();
								if (valueTexts != null) {
									// A field's fragments are joined with no separator, and the
									// result later replaces the source value in the map.
									String value = "";
									for (int i = 0; i < valueTexts.length; i++) {
										value += valueTexts[i];
									}
									
									// For full-value fields the tag-free fragment is looked up in
									// the source value and the unmatched head and tail are put
									// back around it: source "Annual sales report" and fragment
									// "<em>sales</em> report" clean to "sales report", found at 7,
									// giving "Annual <em>sales</em> report". If the clean text is
									// not found, or is as long as the source, the fragment stays
									// as is.
									if (showFullValue(fieldName)) {
										//显示全部内容
										String srcTitle = (String) m
												.get(fieldName);
										if (StringUtil.isNotNull(value)
												&& StringUtil
														.isNotNull(srcTitle)) {
											String tagsCleanValue = value
													.replaceAll(preTags, "")
													.replaceAll(postTags, "");
											if (srcTitle.length() != tagsCleanValue
													.length()) {
												// 执行补全操作
												int position = srcTitle
														.indexOf(tagsCleanValue);
												if (position != -1) {
													// When the fragment starts the source value, only
													// the tail after the cleaned fragment's length is
													// appended.
													if (position != 0) {
														value = srcTitle
																.substring(
																		0,
																		position)
																+ value + srcTitle.substring(position + tagsCleanValue.length());
													} else {
														int index = value
																.replaceAll(
																		preTags,
																		"")
																.replaceAll(
																		postTags,
																		"")
																.length();
														String strTitle = srcTitle
																.substring(
																		index,
																		srcTitle.length());
														value += strTitle;
													}
												}
											}
										}
									}

									// Runs for every highlighted field, full-value or not, after
									// any splicing.
									value = this.fragmentComplete(value,srcQueryString,preTags,postTags,synonymPreTags,synonymPostTags,bond);
									m.put(fieldName, value);

								}
							}
						}

					}



					//加入description的内容
					String fdDesc = (String) m.get("fdDescription");
					// fdDescription is appended to content after two spaces, or becomes content
					// when there is none; the fdDescription entry itself stays in the map.
					if (fdDesc != null) {
						String content = (String) m.get("content");
						if (content != null) {
							content += "  " + fdDesc;
						} else {
							content = fdDesc;
						}
						m.put("content", content);
					}

					//加入creatorAnalyze字段
					//这边取creatorAnalyze字段的内容主要是为了判断一下该索引是否存在作者高亮情况
					String creatorAnalyze = (String) m.get("creatorAnalyze");
					// creatorAnalyze counts only when it holds a normal or synonym open tag; it
					// then replaces creator when creator is blank or carries neither tag.
					if (creatorAnalyze != null && creatorAnalyze.trim().length() > 0 && (creatorAnalyze.indexOf(preTags) > -1 || creatorAnalyze.indexOf(synonymPreTags) > -1)) {
						String creator = (String) m.get("creator");
						// 存在creator的话，需要判断creator是否被分词并高亮过，如果没有，则把creatorAnalyze加入
						if (creator != null && creator.trim().length() > 0) { 
							if (!((creator.indexOf(preTags) > -1) || (creator.indexOf(synonymPreTags) > -1))) { 
								// creator没有被分词
								m.put("creator", creatorAnalyze);
							}
						} else {
							// 如果creator不存在则直接放creatorAnalyze的内容
							m.put("creator", creatorAnalyze);
						}
					}


					r.add(m);
				}
				//处理命中数据
				long total =  resp.getHits().getTotalHits().getValue();
				Map<String, Object> totalHits = new HashMap<String, Object>();
				totalHits.put("_totalhits", total);
				r.add(totalHits);

				// facets处理
				HashMap<String, Object> facetMap = new HashMap<String, Object>();
				if (resp.getAggregations()!=null) {
					for (Map.Entry<String,TermsAggregation> termsAggEntry:resp.getAggregations().entrySet()) {
						TermsAggregation termsAgg = termsAggEntry.getValue();
						// Each aggregation is converted into an InternalStringTermsFacet of key
						// and document count, stored under the aggregation's name, with the total
						// hit count passed along.
						List<InternalStringTermsFacet.StringEntry> stringEntries = new ArrayList<InternalStringTermsFacet.StringEntry>();
						List<Bucket> buckets = termsAgg.getBuckets();
						for (Bucket bucket:buckets) {
							String _key = bucket.getKey();
							int _count = bucket.getDocCount();
							InternalStringTermsFacet.StringEntry stringEntry = new InternalStringTermsFacet.StringEntry(_key,_count);
							stringEntries.add(stringEntry);
						}
						InternalStringTermsFacet facet = new InternalStringTermsFacet(termsAggEntry.getKey(),TermsFacet.ComparatorType.TERM,1,stringEntries,0L,total);
						facetMap.put(termsAggEntry.getKey(),facet);
					}
					//facets加入到数组中
					r.add(facetMap);
				} else {
					// An empty map keeps the facet slot, so a non-null result always ends with the
					// total map followed by the facet map.
					r.add(new HashMap());
				}

				long endBuildEsResult = System.currentTimeMillis();
				log.debug("end build es result time : " + (endBuildEsResult - endFromEs));
				return r;
			} else {
				return null;
			}
		} catch (IndexMissingException indexMiss) {
			log.error("搜索出错：" + indexMiss.getMessage(), indexMiss);
			throw new OneSearchRTException("OneSearchRTException: " + indexMiss.getMessage(), indexMiss);
		} catch (Exception re) {
			log.error("搜索出错: " + re.getMessage(), re);
			throw new ElasticSearchException(re.getMessage(), re);
		}
	}

	/**
	 *
	 * @param fragSrc 需要补全的高亮片段
	 * @param srcQueryString 源搜索文本
	 * @param bond 搜索关键字的匹配方式
	 * @return 补全高亮后的片段
	 */
	protected String fragmentComplete(String fragSrc, String srcQueryString,String preTags,String postTags,String synonymPreTag,String synonymPostTag,String bond)  {
		// Widens highlights so that text beside each tagged term that continues the query string
		// is tagged too, and re-tags terms that do not occur in the query with the synonym tags. A
		// blank fragment or query is returned unchanged.
		if(fragSrc==null||fragSrc.trim().length()==0) {
			return fragSrc;
		}
		String value = srcQueryString == null ? null : srcQueryString.trim();
		if(value==null||value.trim().length()==0) {
			return fragSrc;
		}
		// Both strings are compared in lowercase simplified form, while offsets found in
		// lowerFragSrc are later cut from fragSrc, which only lines up while both have equal
		// length.
		value = JianFan.f2j(value);   //需要补全的加点查询
		value = value.toLowerCase();   //转为小写
		String lowerFragSrc = fragSrc.toLowerCase();
		lowerFragSrc = JianFan.f2j(lowerFragSrc);  //待补全的原始字符串
		if(lowerFragSrc.length()!=fragSrc.length()||value.length()!=srcQueryString.trim().length()) {  //繁简转换后如果长度有变化则返回，否则会导致截取字符串越界
			return fragSrc;
		}

		// startIndex only moves forward, past each closing tag and any text matched after it, so
		// each highlight is visited once.
		int startIndex = 0;
		List<int[]> offsetList = new ArrayList<int[]>();  //用来存储需要高亮的字符的偏移量
		Map<String,String> synonymMap = new HashMap<String,String>(); //近义词的列表
		while(startIndex<lowerFragSrc.length()) {
			int preIndex = lowerFragSrc.indexOf(preTags, startIndex);
			if(preIndex<0) { //没有找到说明到结尾了，结束遍历
				break;
			}
			// A missing closing tag, or an open tag directly followed by the closing tag, stops
			// the whole scan; spans found so far are still applied.
			int postIndex = lowerFragSrc.indexOf(postTags, preIndex);
			if(postIndex>=0&&preIndex+preTags.length()<postIndex) {
				String sub = lowerFragSrc.substring(preIndex+preTags.length(), postIndex);
				// A highlighted term absent from the query is stored as its full tagged text
				// mapped to the same text in synonym tags; the swap happens after the spans are
				// applied.
				if(!value.contains(sub)) { //表达式字符串中不包含当前的高亮值
					String replaceString = fragSrc.substring(preIndex,postIndex+postTags.length());     //高亮原始字符串
					String synonymString = synonymPreTag + fragSrc.substring(preIndex+preTags.length(),postIndex) + synonymPostTag;
					synonymMap.put(replaceString,synonymString);
				}
				//当前词长度大于等于原始字符串则直接跳过
				if(sub.length()>=value.length()) {
					startIndex = postIndex+postTags.length();
					continue;
				}

				int valueStart = 0;
				boolean haveAdd = false;
				// Visits each occurrence of the term in the query from valueStart, trying to
				// extend the highlight backwards and forwards through fragment characters equal to
				// the query's neighbouring characters.
				while(valueStart<value.length()) {
					int index = value.indexOf(sub, valueStart); //当前高亮词在查询串中出现的位置
					if(index<0) {
						//如果下一个包含的位置都沒了
						if(startIndex<postIndex+postTags.length())  //直接跳过此高亮范围。
							startIndex = postIndex+postTags.length();  //直接跳过
						break;
					}
					//截取完整的字符串把完整高亮部分加上去.
					int fragStartOffset = preIndex-1; //向前找原始串的完整内容偏移位置。
					// Backward walk: compares characters before the open tag with query characters
					// before the occurrence, stopping at startIndex, at a preceding closing tag or
					// at the first mismatch.
					for(int valueStartOffset = index-1;valueStartOffset>= valueStart;valueStartOffset--) { //从高亮词在查询串中的位置向前，逐个字符与原始串比较
						if(fragStartOffset < startIndex) {  //前索引越界
							break;
						}
						if((fragStartOffset-postTags.length()>=-1)&&lowerFragSrc.substring(fragStartOffset-postTags.length()+1, fragStartOffset+1).equalsIgnoreCase(postTags)) {//遇到前一个高亮结束标签时停止
							break;
						}
						if(lowerFragSrc.charAt(fragStartOffset)!=value.charAt(valueStartOffset)) { //向前找原始串的完整内容,
							break;
						}
						fragStartOffset--;
					}
					// Only a real backward step is recorded: a new span from the first matched
					// character up to the open tag, or an earlier start for the span this
					// highlight already added.
					if(fragStartOffset!=preIndex-1) { //说明至少往前走了一个字符，有变化
						if(haveAdd) { //之前已经加进来，这一次可能又多往前走了
							int[] offset =offsetList.get(offsetList.size()-1);
							if(offset[0]>fragStartOffset+1) {
								offset[0] = fragStartOffset+1;  //如果获取比原来的偏移再往前，那调整
							}
						}else {
							offsetList.add(new int[]{fragStartOffset+1,preIndex}); //加入偏移量，开始索引和结束索引。
						}
						haveAdd = true;
					}
					if(startIndex <postIndex+postTags.length()) {
						startIndex = postIndex+postTags.length();  //直接跳过
					}

					if(index+sub.length()>=value.length()) {//后面没有补全的索引了
						break;
					}
					//把原始字符串向后补全
					int valueEndOffset = index+sub.length();   //查询串中高亮词之后的位置
					int fragEndOffset = postIndex+postTags.length();
					for(;valueEndOffset<value.length();valueEndOffset++) {											//向后查询完整的原始串
						if(fragEndOffset >= lowerFragSrc.length()) {  //后索引越界
							break;
						}
						// The forward walk stops at the fragment's end, at the next open tag or at
						// the first mismatch.
						if((fragEndOffset+preTags.length()<lowerFragSrc.length())&&lowerFragSrc.substring(fragEndOffset,fragEndOffset+preTags.length()).equalsIgnoreCase(preTags)) {  //遇到下一个高亮开始标签时停止
							break;
						}
						if(lowerFragSrc.charAt(fragEndOffset)!=value.charAt(valueEndOffset)) {
							break;
						}
						fragEndOffset++;
					}
					// A forward step either stretches the last span, when it already starts right
					// after this closing tag, or adds a new span from the closing tag to the last
					// matched character.
					if(fragEndOffset!=postIndex+postTags.length()) {//说明经过匹配有变化
						int[] last = haveAdd ? offsetList.get(offsetList.size()-1) : null;
						if(last!=null && last[0]==postIndex+postTags.length()) {
							 int[] offset = last;
							if(fragEndOffset>offset[1]) {
								offset[1] = fragEndOffset;
							}
						}else {
							offsetList.add(new int[]{postIndex+postTags.length(),fragEndOffset}); //offsetList 高亮内容开始偏移量和结束偏移量。
						}
						haveAdd = true;
					}
					// The next lookup of the term resumes after the query characters just matched,
					// so those characters are not matched again.
					valueStart = valueEndOffset; //需要补全的继续下一个搜索
					if(startIndex<fragEndOffset) {
						startIndex=fragEndOffset;  //下一个高亮结束的位置。
					}
				}
			}else {
				break;
			}
		}


		// Rebuilds the fragment from the original text, wrapping each recorded span in the normal
		// tags and leaving the existing tags in place; each copy starts at the previous span's
		// end, so spans must not overlap.
		if(offsetList.size()>0) {
			StringBuilder sb =  new StringBuilder();
			int start = 0;
			for(int[] offset:offsetList) {
				sb.append(fragSrc.substring(start, offset[0]));
				sb.append(preTags);
				sb.append(fragSrc.substring(offset[0], offset[1]));
				sb.append(postTags);
				start = offset[1];
			}
			if(start<fragSrc.length()) {   //最后一个高亮标签之后的内容
				sb.append(fragSrc.substring(start));
			}
			fragSrc = sb.toString();
		}


		//处理近义词
		for(Map.Entry<String, String> entry:synonymMap.entrySet()) {
			// Synonym tags replace the exact tagged text, which the span insertion above leaves
			// intact.
			fragSrc=fragSrc.replace(entry.getKey(), entry.getValue());
		}
		//处理单词整条匹配的情况
		if("like".equalsIgnoreCase(bond)) {
			// Only the "like" bond, compared ignoring case, narrows highlights to whole-query
			// matches; an error there is logged and the widened fragment is returned instead.
			try {
				fragSrc = this.cleanBondLike(fragSrc,srcQueryString,preTags,postTags,synonymPreTag,synonymPostTag);
			}catch(Exception e) {
				log.error("处理完全匹配关键字搜索高亮出错",e);
			}
		}
		return fragSrc;
	}

	/**
	 * 处理命中单词内容，只允许完全匹配的单词出现在返回的数据当中
	 */
	private String cleanBondLike(String fragSrc, String srcQueryString,String preTags, String postTags, String synonymPreTag, String synonymPostTag) throws Exception {
		// Without a normal open tag nothing matched, so the fragment, synonym tags included, is
		// returned as is.
		if(fragSrc.indexOf(preTags)<0) {
			//如果没有原始标签的话就直接跳过
			return fragSrc;
		}
		// The query and the tag-free fragment are both tokenised by the server's "index" analyzer,
		// so the outcome depends on that analyzer and each call makes two analyze requests.
		RestClient client = ESRestClientFactry.getClient();

		AnalyzeRequest srcBuilder = new AnalyzeRequest();
		srcBuilder.setAnalyzer("index");
		srcBuilder.setText(srcQueryString);
		List<AnalyzeToken> srcTokenList = client.analyze(srcBuilder);
		// The four tag strings are removed through replaceAll, so they act as regular expressions;
		// token offsets below refer to this tag-free text.
		String cleanFragSrc = fragSrc.replaceAll(preTags, "");
		cleanFragSrc = cleanFragSrc.replaceAll(postTags, "");
		cleanFragSrc = cleanFragSrc.replaceAll(synonymPreTag, "");
		cleanFragSrc = cleanFragSrc.replaceAll(synonymPostTag, "");

		AnalyzeRequest fragSrcBuilder = new AnalyzeRequest();
		fragSrcBuilder.setAnalyzer("index");
		fragSrcBuilder.setText(cleanFragSrc);
		List<AnalyzeToken> fragTokenList = client.analyze(fragSrcBuilder);
		List<int[]> indexList = new ArrayList<int[]>();
		// Records each run of consecutive fragment tokens whose terms equal all query tokens in
		// order, as the range from the first token's start to the last token's end. If the
		// fragment has tokens but the query has none, get(0) throws and fragmentComplete logs it.
		for(int i=0;i<fragTokenList.size();i++) {
			if(fragTokenList.get(i).getTerm().equals(srcTokenList.get(0).getTerm())) {
				int j = 1;
				while(j<srcTokenList.size()) {
					if(i+j<fragTokenList.size()&&fragTokenList.get(i+j).getTerm().equals(srcTokenList.get(j).getTerm())) {
						j++;
						continue;
					}else {
						break;
					}
				}
				if(j==srcTokenList.size()) { //说明在当前的分词标识中已经完全匹配到
					indexList.add(new int[]{fragTokenList.get(i).getStartOffset(),fragTokenList.get(i+j-1).getEndOffset()});
				}
			}
		}

		// Only the recorded ranges get the normal tags back, so single-word and synonym highlights
		// vanish; if the analyzer yields big and data, "<em>big</em> data, <em>data</em>" becomes
		// "<em>big data</em>, data". A range overlapping the previous one is tagged only from the
		// previous end, and with no range every tag is removed.
		if(indexList.size()>0) {
			StringBuilder fragSb =  new StringBuilder();
			int start = 0;
			for(int[] offset:indexList) {
				if(start>=offset[1]) {
					continue;   //说明已经高亮过
				}
				int subStart = offset[0],preStart=start;
				if(start>offset[0]) {
					subStart = start;
					preStart = offset[0];
				}


				fragSb.append(cleanFragSrc.substring(preStart, offset[0]));
				fragSb.append(preTags);
				fragSb.append(cleanFragSrc.substring(subStart, offset[1]));
				fragSb.append(postTags);
				start = offset[1];
			}
			if(start<fragSrc.length()) {   //最后一个高亮标签之后的内容
				fragSb.append(cleanFragSrc.substring(start));
			}
			return fragSb.toString();
		}else {
			return cleanFragSrc;
		}
	}

	/**
	 * Linear scan of the fixed list with an exact, case-sensitive comparison.
	 */
	private boolean showFullValue(String fieldName) {
		if (showFullValue == null || showFullValue.length <= 0) {
			return false;
		}
		for (String str : showFullValue) {
			if (str.equals(fieldName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always throws OneSearchRTException.
	 */
	@Override
	public long countSearch(final Node root, final IndexSchema sch) {
		//这里是树表达式，不是表达式字符串
		throw new OneSearchRTException(
				"方法已被废除.");
	}

	/**
	 * Always throws OneSearchRTException, whatever the arguments.
	 */
	@Override
	public long countSearch(final String expTemplate,
			final Map<String, Node> expBlocks, final IndexSchema inSch) {
		throw new OneSearchRTException(
				"方法已被废除.");
	}


	/**
	 * 获取指定文档的全文内容
	 */
	@Override
	public String getContent(final String docKey,
			final String contentField, final IndexSchema inSch,
			final SearchBoolQuery authAreaFilter,
			final SearchBoolQuery orgFilter,
			final SearchBoolQuery authPermFilter) throws Exception {

		// Looks up the document by exact docKey inside the permission filters and fetches only
		// contentField; a missing document and one hidden by the filters both end in the
		// access-denied exception.
		RestClient restClient = ESRestClientFactry.getClient();
		TermQuery docKeyQuery = new TermQuery("docKey",docKey);
		Query exp = this.buildContentSnapshortQuery(docKeyQuery, inSch,
				authAreaFilter, orgFilter, authPermFilter);

		com.selnotix.elasticsearch.rest.search.SearchRequest searchRequest = new com.selnotix.elasticsearch.rest.search.SearchRequest();

		searchRequest.setQuery(exp);
		searchRequest.setFrom(0);
		searchRequest.setSize(1);
		FetchSource fetchSource = new FetchSource();
		fetchSource.setIncludes(Arrays.asList(contentField));
		searchRequest.setFetchSource(fetchSource);

		SearchResponse resp = restClient.search("ekp",searchRequest);
		if (resp.getHits().getTotalHits().getValue() > 0) {
			SearchHit hit = resp.getHits().getHits()[0];
			Object content = hit.getSource().get(contentField);
			// A matching document without the field yields an empty string rather than null.
			if (content != null) {
				return content.toString();
			} else {
				return "";
			}
		} else {
			throw new AuthenticationFailureException("global.accessDenied");
		}
	}

	/**
	 * 构建全文快照查询表达式
	 */
	private Query buildContentSnapshortQuery(Query bool,
			final IndexSchema inSch, final SearchBoolQuery authAreaFilter,
			final SearchBoolQuery orgFilter, final SearchBoolQuery authPermFilter) {
		// 根据配置情况构造过滤条件
		boolean hasFilter = false;
		// Each non-null filter becomes a MUST clause of one SearchBoolQuery, converted through
		// buildQuery and placed in filter context so it restricts without scoring; with none, the
		// query is only wrapped in a must.
		SearchBoolQuery filter = new SearchBoolQuery();
		if (authAreaFilter != null) {
			filter.addQuery(authAreaFilter, SearchClause.Occur.MUST);
			hasFilter = true;
		}
		if (orgFilter != null) {
			filter.addQuery(orgFilter, SearchClause.Occur.MUST);
			hasFilter = true;
		}
		if (authPermFilter != null) {
			filter.addQuery(authPermFilter, SearchClause.Occur.MUST);
			hasFilter = true;
		}
		BoolQuery filteredQuery = new BoolQuery();
		filteredQuery.must(bool);
		if (hasFilter) {
			filteredQuery.filter(this.buildQuery(filter, inSch));
		}
		return filteredQuery;
	}

	/**
	 * 获取某个文档在指定搜索条件下的全文快照
	 *
	 * @param docKey
	 *            文档标识
	 * @param field
	 *            全文内容的字段名，如：content
	 * @param maxLength
	 *            高亮片段的长度
	 */
	@Override
	public String getSnapshot(final String docKey, final String field,
			final int maxLength, final String queryString,
			final String preTags, final String postTags, final IndexSchema inSch,
			final SearchBoolQuery authAreaFilter,
			final SearchBoolQuery orgFilter,
			final SearchBoolQuery authPermFilter) throws Exception {
		// The document is found through the docKey must clause; the query-string should clause on
		// the field, with operator or, supplies the terms for the single highlight fragment, whose
		// size setting is maxLength.
		RestClient client = ESRestClientFactry.getClient();

		BoolQuery bool = new BoolQuery();
		OneSearchQueryStringQuery contentQuery = new OneSearchQueryStringQuery(field,queryString);
		contentQuery.operator("or");
		bool.should(contentQuery);
		TermQuery docKeyQuery = new TermQuery("docKey",docKey);
		bool.must(docKeyQuery);

		com.selnotix.elasticsearch.rest.search.SearchRequest searchRequest = new com.selnotix.elasticsearch.rest.search.SearchRequest();
		searchRequest.setQuery(this.buildContentSnapshortQuery(bool, inSch,
				authAreaFilter, orgFilter, authPermFilter));
		searchRequest.setFrom(0);
		searchRequest.setSize(1);
		HighlightField hlField = new HighlightField(maxLength,1);
		hlField.setPreTags(Arrays.asList(preTags));
		hlField.setPostTags(Arrays.asList(postTags));
		hlField.setOrder(HighlightField.Order.SCORE);
		Highlight highlight = new Highlight();
		highlight.addHighlight(field, hlField);
		searchRequest.setHighlight(highlight);
		SearchResponse resp = client.search("ekp",searchRequest);
		if (resp.getHits().getTotalHits().getValue() > 0) {
			StringBuilder sb = new StringBuilder();
			SearchHit hit = resp.getHits().getHits()[0];
			Map<String,String[]> hlFields = hit.getHighlight();
			if(hlFields!=null) {
				String[] hlf = hlFields.get(field);
				if (hlf != null) {
					// Fragments are joined with one space each and the leading space is dropped; a
					// found document with no highlight gives an empty string.
					for (Object value : hlf) {
						sb.append(" ").append(value.toString());
					}
				}
			}
			if (sb.length() > 0) {
				return sb.substring(1);
			} else {
				return "";
			}
		} else {
			// As in getContent, no hit means either no such document or one excluded by the
			// filters.
			throw new AuthenticationFailureException("global.accessDenied");
		}
	}

}
