/*
 * Turns request parameter maps into Elasticsearch searches over one configured index and type,
 * then shapes the rows that come back into Page and FacetSearchResult objects. Two query paths run
 * side by side. buildSearchRequest assembles a SearchRequest tree of SearchBoolQuery clauses.
 * queryExp, filterFieldExp and related methods build CriteriaQuery objects whose decorated text is
 * parsed into JUEL Node trees under "query" and "filter". Both paths end in
 * SearcherService2.pageSearch, and every result list is read by position: hit maps first, then a
 * map carrying "_totalhits", then a map of facets. The SearchContext facetSearch runs a
 * person-name pass before the ordinary pass and merges the two, handing excluded docKeys between
 * them through the shared parameters map; non-administrators always get an authPermissions filter.
 */
package com.selnotix.kmss.third.ftsearch.searcher.impl;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.lic.SystemParameter;
import com.selnotix.kmss.spi.query.BaseQuery;
import com.selnotix.kmss.spi.query.CollectionQuery;
import com.selnotix.kmss.spi.query.CriteriaBuilder;
import com.selnotix.kmss.spi.query.CriteriaQuery;
import com.selnotix.kmss.spi.query.QueryOrder;
import com.selnotix.kmss.spi.query.SearchType;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchEngine;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchPermissionsService;
import com.selnotix.kmss.sys.ftsearch.search.LksHit;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetHit;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetSearchResult;
import com.selnotix.kmss.sys.ftsearch.util.PersonSearchConfigUtil;
import com.selnotix.kmss.third.ftsearch.core.NormalSearchField;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import com.selnotix.kmss.third.ftsearch.core.RangeSearchField;
import com.selnotix.kmss.third.ftsearch.core.SearchBoolQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchClause.Occur;
import com.selnotix.kmss.third.ftsearch.core.SearchField;
import com.selnotix.kmss.third.ftsearch.core.SearchField.QueryType;
import com.selnotix.kmss.third.ftsearch.core.SearchFieldQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchQuery;
import com.selnotix.kmss.third.ftsearch.core.SearchRequest;
import com.selnotix.kmss.third.ftsearch.core.SortBean;
import com.selnotix.kmss.third.ftsearch.core.SortOrder;
import de.odysseus.el.tree.Node;
import de.odysseus.el.tree.Tree;
import de.odysseus.el.tree.impl.Builder;
import de.odysseus.el.tree.impl.ast.AstText;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetItem;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetResult;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetField;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;
import com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchemaId;
import com.selnotix.kmss.third.ftsearch.searcher.FacetAndFullTextService;
import com.selnotix.kmss.third.ftsearch.searcher.FacetSearchService;
import com.selnotix.kmss.third.ftsearch.searcher.SearcherService;
import com.selnotix.kmss.third.ftsearch.searcher.SearcherService2;
import com.selnotix.kmss.third.ftsearch.utils.CriteriaBuilderUtils;
import com.selnotix.kmss.third.ftsearch.utils.CriteriaQueryDecoratorUtil;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.word.shard.WordRequestBuilder;
import org.elasticsearch.action.word.shard.WordResponse;
import org.elasticsearch.search.facet.Facet;
import org.elasticsearch.search.facet.range.InternalRangeFacet;
import org.elasticsearch.search.facet.range.RangeFacet;
import org.elasticsearch.search.facet.terms.strings.InternalStringTermsFacet;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Configuration arrives only through the setters at the end of the class; apart from
 * highLightLength no method here writes a field, so one instance serves every request with the
 * same field lists and operator maps.
 */
public class SearchByESImpl implements ISearchEngine, FacetSearchService {

    private static final Log log = LogFactory.getLog(SearchByESImpl.class);

	/**
	 * Names the index that both execute methods, fullTextSearch, getContent and getSnapshot
	 * search; type below is the mapping type paired with it in every IndexSchema built here.
	 */
	private String index;

	private String type;

	/**
	 * Keys are search field names and values an operator word; buildSearchRequest understands
	 * "prefix", "eq" and "like" case-insensitively, queryExp hands the word to
	 * SearchType.getTypeByString, and a field without an entry is searched as like with a warning.
	 */
	private Map<String, String> searchFieldsOp; // 搜索字段的搜索操作

	/**
	 * Same shape for filter fields; a filter field without an entry is filtered with "eq", which
	 * getQueryType maps to a query-string query.
	 */
	private Map<String, String> filterFieldsOp; // 过滤搜索字段的过滤操作

	/**
	 * Read by getPageAndSort and, when the facet parameters carry no searchFields, by the
	 * CriteriaQuery execute; both loop over it directly, so it has to be set before those paths
	 * run.
	 */
	private List<String> hlFields; // 高亮字段

	/**
	 * Field names copied, in this order, into each LksHit by dealResult and sent as the requested
	 * result fields; dealResult reads its size for every hit, so it must be set whenever a search
	 * returns rows.
	 */
	private List<String> resultFields; // 结果页字段

	/**
	 * Used only when sortType is not "time"; each named field becomes its own descending sort,
	 * applied in list order.
	 */
	private List<String> sortFields; // 排序字段

	private SearcherService2 searcherService2; // 搜索服务

	private SearcherService searcherService; // 搜索服务
	
	private FacetAndFullTextService facetAndFtService;

	/**
	 * Each key is used as a regular expression and each value as a replaceAll replacement, so "$"
	 * and "\" in values keep their regex meaning; replacements run in the map's own iteration
	 * order.
	 */
	private Map<String, String> escapes; // 搜索字符串需要转义的特殊字符

	private FacetSchemaDao facetSchDao;

	/**
	 * Only read and written through its getter and setter in this class.
	 */
	private int lenghtLimit = 1000;

	/**
	 * Set to the length of the longest '&'-separated term by buildSearchRequest and queryExp, and
	 * raised by 13 on each dealResult call; being an instance field, it is shared by every search
	 * running on the same instance.
	 */
	private int highLightLength ;

	@Override
	public FacetRequest openFacetSchema(String facetSchema, String mainFacetValue) {
		// Delegates unchanged; no query text or filters are involved.
		return facetAndFtService.openFacetSchema(facetSchema, mainFacetValue);
	}

	@Override
	public FacetResult openRootFacet(String facetSchema, Map params) throws Exception {
		// Built with no main facet value and with isFacet false, so any selections in
		// facetFields/facetItems go into the filter block rather than into a FacetRequest.
		Map<String,Node> exps = expsFromParams(facetSchema, null, params, false);
		return facetAndFtService.openRootFacet(facetSchema, exps);
	}

	@Override
	public FacetResult facetSearch(String facetSchema, String mainFacetValue,Map params) throws Exception {
		// isFacet true keeps facet selections out of the filter block; they are applied below as
		// FacetRequest selections instead.
		Map<String, Node> exps = expsFromParams(facetSchema, mainFacetValue, params, true);
		FacetSchema facetSch = facetSchDao.getFacetSchema(facetSchema);
		// Parsed again from the same parameters; when the main facet itself is selected, its first
		// selected value replaces the mainFacetValue argument before the schema is opened.
		Map<String, String[]> selectValues = getSelecteValues(params);
		if(selectValues.get(facetSch.getMainFacet())!=null){
			mainFacetValue = selectValues.get(facetSch.getMainFacet())[0];
		}
		// Opened after that override so the request is built for the value actually selected.
		FacetRequest request = facetAndFtService.openFacetSchema(facetSchema, mainFacetValue);
		// Each selected field's values overwrite that field's selection in the request, one list
		// per field.
		for(String key: selectValues.keySet() ){
			request.getSelection(key).setValues(Arrays.asList(selectValues.get(key)));
		}
		FacetResult fr = facetAndFtService.facetSearchWithFullText(facetSchema, mainFacetValue, request, exps);
		// Attached so the caller receives the selections alongside the hits and facets.
		fr.setRequest(request);
		return fr;
	}

	@Override
	public Page fullTextSearch(String facetSchema, String mainFacetValue,Map params) throws Exception {
		Map<String, Node> blocks = expsFromParams(facetSchema, mainFacetValue, params, false);
		PageAndSortDTO pageAndSort = getPageAndSort(params);
		IndexSchema inSch = new IndexSchema();
		// This path identifies the index through an IndexSchemaId key, while the other execute
		// methods call setIndex and setType.
		IndexSchemaId id = new IndexSchemaId(index, type);
		inSch.setPk(id);
		// The empty first argument and the blocks map select the expression-based pageSearch
		// overload.
		List<Map<String, Object>> r = searcherService2.pageSearch("", blocks,
				inSch, pageAndSort);
		Page page = null;
		if (r != null && r.size() > 0) {
			List<LksHit> lksHitList = dealResult(r);
			// The second-to-last element is the map holding the total hit count as a Long; the
			// elements before it are hits.
			long count = (Long) r.get(r.size() - 2).get("_totalhits");
			page = new Page();
			page.setRowsize(pageAndSort.getPageSize());
			page.setPageno(pageAndSort.getPage());
			// The Long total is narrowed to int for Page.
			page.setTotalrows((int) count);
			// excecute runs once rowsize, page number and total rows are set, as everywhere a Page
			// is built here; the hit list is attached afterwards.
			page.excecute();
			page.setList(lksHitList);
		}
		if (page == null) {
			// Null or empty results give the shared empty page rather than null.
			page = Page.getEmptyPage();
		}
		return page;
	}

	@Override
	public List<FacetItem> listFacetItems(String facetSchema, String facetname,
			Map params) {
		// Always returns null.
		return null;
	}

	/**
	 * Parses parallel strings: facetFields is ';'-separated field names and facetItems holds one
	 * ';'-separated group per field with '|' between values. Example: facetFields "a;b" and
	 * facetItems "x|y;z" give a→[x, y] and b→[z]. facetItems must be present with at least as many
	 * groups as there are fields, otherwise split or the index access throws.
	 */
	private Map<String,String[]> getSelecteValues(Map params){
		Map<String,String[]> selectValues = new HashMap<String, String[]>();
		String facetField = (String) params.get("facetFields");
		String facetItem = (String) params.get("facetItems");
		
		// No facet fields means an empty, mutable map, to which filterExpFromParams may add the
		// main facet value.
		if(facetField==null || "".equals(facetField)) return selectValues;
		String[] facetFields = facetField.split(";");
		String[] facetItems = facetItem.split(";");
		for(int i=0;i<facetFields.length;i++ ){
			// '|' is escaped because split takes a regular expression.
			String[] values = facetItems[i].split("\\|");
			selectValues.put(facetFields[i], values);
		}
		return selectValues;
	}

	/**
	 * Produces at most two entries: "query" from the queryString parameter, and "filter" from
	 * filter fields, modules, time range and, outside facet mode, facet selections; either is left
	 * out when its part is absent.
	 */
	private Map<String, Node> expsFromParams(String facetSchema,
			String mainFacetValue, Map params, boolean isFacet) throws Exception {
		Map<String, Node> blocks = new HashMap<String, Node>();
		// Throws NoValidQueryStringException when queryString is present but blank, and gives null
		// when it is absent, which leaves out the "query" entry.
		CriteriaQuery cq = queryExpFromParams(params);
		if (cq != null) {
			CriteriaQueryDecoratorUtil decorator = new CriteriaQueryDecoratorUtil(
					cq.getCollectionQuery());
			// The decorator text is wrapped as "${...}" so the JUEL Builder can parse it into a
			// tree whose root node is handed to the search service.
			String qexp = new StringBuilder("${").append(decorator.string())
					.append("}").toString();
			Tree qtree = new Builder().build(qexp);
			Node qroot = qtree.getRoot();
			blocks.put("query", qroot);
		}
		String filterExp = null;

		String ffExp = null;
		// The filter criteria are rendered to text first so they can be wrapped before parsing.
		CriteriaQuery fcq = filterExpFromParams(facetSchema, mainFacetValue,
				params, isFacet);
		if (fcq != null) {
			CriteriaQueryDecoratorUtil fcqDecorator = new CriteriaQueryDecoratorUtil(
					fcq.getCollectionQuery());
			ffExp = fcqDecorator.string();
		}

		String pexp = "";
		if (pexp != null && !pexp.equals("")) {
			ffExp = new StringBuilder(pexp)
					.append(
							ffExp == null || ffExp.equals("") ? "" : ("and "
									+ ffExp)).toString();
		}
		// The filter text is parenthesised inside the expression, giving "${(F)}" for filter text
		// F.
		if (ffExp != null && !ffExp.equals("")) {
			filterExp = new StringBuilder("${(").append(ffExp).append(")}")
					.toString();
		}
		if (filterExp != null && !filterExp.equals("")) {
			Tree ptree = new Builder().build(filterExp);
			Node proot = ptree.getRoot();
			blocks.put("filter", proot);
		}

		return blocks;
	}

	/**
	 * Every configured search field is OR-ed with the same whole query text; unlike queryExp and
	 * buildSearchRequest, '&' does not split it into terms here.
	 */
	private CriteriaQuery queryExpFromParams(Map params) throws Exception {
		String queryString = (String) params.get("queryString");
		if (queryString == null) {
			return null;
		}
		// Escaping happens before trimming, so escape patterns also see leading and trailing
		// spaces.
		queryString = eacapeQueryString(queryString);

		queryString = queryString.trim();
		// The pattern matches four backslashes in a row; text made only of such runs and spaces
		// counts as empty.
		String tmp = queryString.replaceAll("\\\\\\\\\\\\\\\\", " ").trim();
		if (queryString.equals("") || tmp.equals("")) {
			// Unlike buildSearchRequest and queryExp, which return null for blank text, this path
			// throws.
			throw new NoValidQueryStringException();
		}

		CriteriaQuery cq = new CriteriaQuery();

		String searchFieldStr = (String) params.get("searchFields");
		// searchFields must be present; the names are ';'-separated.
		String[] searchFields = searchFieldStr.split(";");

		for (String sf : searchFields) {
			String op = searchFieldsOp.get(sf);
			if (op == null) {
				log.warn("SearchByESImpl 搜索字段[" + sf + "]没有定义搜索策略, 设为缺省like");
				// A field without an operator is searched with LIKE.
				cq.orQuery(CriteriaBuilder.buildQuery(sf,
						SearchType.LIKE, new String[] {queryString}));
			} else {
				cq.orQuery(CriteriaBuilder.buildQuery(sf,
						SearchType.getTypeByString(op), new String[] {queryString}));
			}
		}
		return cq;
	}

	/**
	 * Starts from filterFieldExp (filter fields, internal and external modules, time range) and,
	 * outside facet mode, ANDs in one group for the selected facet values; returns null when the
	 * root holds no clause at all.
	 */
	private CriteriaQuery filterExpFromParams(String facetSchema,
			String mainFacetValue, Map params, boolean isFacet) throws Exception {
		CriteriaQuery root = filterFieldExp(params);
		
		//非faceSearch
		if(!isFacet){
			// The facet schema must exist; its main facet and field definitions decide how each
			// selection becomes a query.
			FacetSchema facetSch = facetSchDao.getFacetSchema(facetSchema);
			Map<String, String[]> selectValues = getSelecteValues(params);
			// The mainFacetValue argument counts only when the main facet has no explicit
			// selection and the value is non-empty. Example: no selection and mainFacetValue "m"
			// adds mainFacet→[m].
			if(selectValues.get(facetSch.getMainFacet())==null&&mainFacetValue!=null&&!"".equals(mainFacetValue)){
				selectValues.put(facetSch.getMainFacet(), new String[]{mainFacetValue});
			}
			CollectionQuery facetSub = new CollectionQuery();
			for(String key:selectValues.keySet()){
				String[] values = selectValues.get(key);
				FacetField field = facetSch.getFacetField(key);
				// Selections for fields the schema does not define are skipped with a warning
				// instead of failing.
				if(field==null){
					log.warn("SearchByESImpl 过滤搜索字段[" + key + "]没有定义搜索策略, 丢弃.");
					continue;
				}
				// Values, the field's selection operators and its type decide the clause
				// CriteriaBuilderUtils builds; clauses for separate fields are AND-ed.
				facetSub.and(CriteriaBuilderUtils.facetBuildQuery(key,values, field.getSelectionOps(), field.getType()));
			}
			//如果facet里没有过滤条件时，不插入父节点
			if(facetSub.getAndList().size() != 0 || facetSub.getOrList().size() != 0) {
			    root.andQuery(facetSub);
			}
		}
		
		//没有过滤字段和模块字段不进行检索
		List<BaseQuery> andList = root.getCollectionQuery().getAndList();
        List<BaseQuery> orList = root.getCollectionQuery().getOrList();
        // The null return lets expsFromParams leave out the "filter" block.
        if(andList.size() == 0 && orList.size() ==0){
            return null;
        }
		return root;
	}

	private PageAndSortDTO getPageAndSort(Map params) {
		// pageno and rowsize must be present numeric strings; Integer.parseInt throws otherwise.
		int pageNo = Integer.parseInt((String) params.get("pageno"));
		int pageSize = Integer.parseInt((String) params.get("rowsize"));
		PageAndSortDTO pageAndSortDTO = new PageAndSortDTO();
		pageAndSortDTO.setPage(pageNo);
		pageAndSortDTO.setPageSize(pageSize);

		List<SortBean> sort = new ArrayList<SortBean>();
		// Only sortType "time" sorts here (createTime descending); sortFields are not consulted on
		// this path, so otherwise the sort list stays empty.
		if ("time".equals(params.get("sortType"))) {
			SortBean sb = new SortBean("createTime", SortOrder.DESC);
			sort.add(sb);
		}
		pageAndSortDTO.setSort(sort);

		List<IndexField> rfs = new ArrayList<IndexField>();
		// A null or empty resultFields gives an empty list of result fields.
		if (resultFields != null && resultFields.size() != 0) {
			for (String s : resultFields) {
				IndexField f = new IndexField();
				f.setName(s);
				rfs.add(f);
			}
		}

		pageAndSortDTO.setResultFields(rfs);

		List<IndexField> hlfs = new ArrayList<IndexField>();
		// On this path highlight fields always come from hlFields.
		for (String fn : hlFields) {
			IndexField hf = new IndexField();
			hf.setName(fn);
			hlfs.add(hf);
		}
		pageAndSortDTO.setHighlightFields(hlfs);
		return pageAndSortDTO;
	}

	/**
	 * Full-text search on the SearchRequest path: parameters become a SearchRequest through
	 * buildSearchRequest, which searchExecute runs and turns into a Page; blank query text gives
	 * the empty page.
	 */
	public Page search(com.selnotix.kmss.sys.ftsearch.search.SearchContext ctx,
			Map parameters) throws Exception {
		Page page = null;
		String modelStr = (String) parameters.get("modelNamex");// 内部系统
		String outModel = (String) parameters.get("outModel");// 外部系统模块
		if(outModel != null && StringUtil.isNull(modelStr) && !"true".equals(SystemParameter.get("license-ftsearch-enterprise"))){
			log.warn("没有license许可搜索外部系统，请购买企业级搜索的license");
			page = Page.getEmptyPage();
		}
		// Stored in the caller's map before building, so the request's addInfo carries "0" under
		// firstAreaRowsize, the key facetSearch fills with the number of person-name hits.
		parameters.put("firstAreaRowsize", "0");
		//解析参数，构建searchrequest
		SearchRequest searchRequest = buildSearchRequest(parameters);
		// null means the escaped and trimmed query text was empty.
		if(searchRequest == null){
    	    page = Page.getEmptyPage();
    	    return page;
		}
		page = searchExecute(searchRequest);
		return page;
	}

	/**
	 * Renders the query criteria and a combined filter to JUEL text and parses them; the filter
	 * joins the permission text and the filter-field text. Example: permission text P and filter
	 * text F give "${((P)and F)}", and with no permission text it is "${(F)}".
	 */
	private Map createExpression(CriteriaQuery cq, Map parameters)
			throws Exception {
		CriteriaQueryDecoratorUtil decorator = new CriteriaQueryDecoratorUtil(
				cq.getCollectionQuery());
        if(decorator.string() == null || decorator.string().equals("null")){
        	System.out.println("decorator is null:" + cq);
        }
		String qexp = new StringBuilder("${").append(decorator.string())
				.append("}").toString();

		String filterExp = null;

		// Empty for administrators, so no permission part is added for them.
		String ekpPerms = ekpPermsExp(parameters);
		// ekpPerms权限过滤的表达式

		String ffExp = null;
		CriteriaQuery fcq = null;
		// In facet mode the category filter is applied per module by filterFieldExpFacet instead
		// of as one global field.
		String isFacet = (String) parameters.get("isFacet");
		if("true".equals(isFacet)){
			fcq = filterFieldExpFacet(parameters);
		}else{
			fcq = filterFieldExp(parameters);
		}
		if (fcq != null) {
			CriteriaQueryDecoratorUtil fcqDecorator = new CriteriaQueryDecoratorUtil(
					fcq.getCollectionQuery());
			ffExp = fcqDecorator.string();
		}

		String pexp = "";
		if(StringUtil.isNotNull(ekpPerms) && ekpPerms.trim().length() > 0){
			pexp = "(" + ekpPerms + ")";
			filterExp = new StringBuilder("${(").append(pexp)
					.append(
							ffExp == null || ffExp.equals("") ? "" : ("and "
									+ ffExp)).append(")}").toString();
		}else{
			if (ffExp != null && !ffExp.equals("")) {
				filterExp = new StringBuilder("${(").append(pexp)
						.append(
								ffExp == null || ffExp.equals("") ? ""
										: (ffExp)).append(")}").toString();
			}
		}
		

		Map<String, Node> blocks = new HashMap<String, Node>();

		// The query block is always present here since cq is non-null.
		Tree qtree = new Builder().build(qexp);
		Node qroot = qtree.getRoot();
		blocks.put("query", qroot);
		// An empty wrapper "${()}" is not parsed, so no filter block is sent.
		if (filterExp != null && !filterExp.equals("") && !filterExp.equals("${()}")) {
			Tree ptree = new Builder().build(filterExp);
			Node proot = ptree.getRoot();
			blocks.put("filter", proot);
		}
		return blocks;
	}

	/**
	 * 两个搜索结果合并,第一个搜索结果在搜索配置中是特定的人名信息配置,第二个参数是通配符全文搜索(非特定人名).
	 */
	public FacetSearchResult facetSearch(
			com.selnotix.kmss.sys.ftsearch.search.SearchContext ctx,
			Map parameters) throws Exception {
		// Marks the request as a facet search for buildSearchRequest; the map passed in is changed
		// in place and stays changed for the caller.
		parameters.put("isFacet", "true");
		String modelStr = (String) parameters.get("modelNamex");// 内部系统
		String outModel = (String) parameters.get("outModel");// 外部系统模块
		String outDb = (String) parameters.get("outDb");// 外部系统id
		String queryString = (String)parameters.get("queryString");
		String modelCustom = "";//人名配置——内部系统
		String outModelCustom = "";//人名配置——外部系统
		String outDbCustom = "";//人名配置——外部系统ID
		FacetSearchResult fsr = new FacetSearchResult();
		// An Integer here, while search stores the string "0"; buildSearchRequest reads it through
		// String.valueOf, so both forms work.
		parameters.put("firstAreaRowsize", 0);
		//获取人名配置表配置的信息
		Map<String,String> map = PersonSearchConfigUtil.loadConfig();
		// The person-name config must hold a number under this key; it caps how many person-name
		// hits lead the result.
		int firstAreaMaxSize = Integer.parseInt(map.get("kmss.ftsearch.person.config.num"));
		String module = map.get("kmss.ftsearch.person.config.module");		
		// The person-name pass is considered only when some internal or external module was
		// requested and the config lists modules.
		if((StringUtil.isNotNull(modelStr)||StringUtil.isNotNull(outModel))&&StringUtil.isNotNull(module)){
			// Asks the engine's word analysis for the tag text of the raw query; the branch below
			// runs only when that text contains "nr".
			String nature = getQueryStrNature(queryString);
			//查询条件queryString词性含有人名
			if(nature.contains("nr")){//人名
				//存放采用自定义配置方式的模块
				String[] modelConfigArr = (String[]) null;
				//存放人名配置——内部数据库
				String modelString = "";
				//存放人名配置——外部数据库
				String outModelString = "";
				//存放人名配置——外部数据库ID
				String outDbString = "";
				//模块不为空，将模块分割开放到数组
				modelConfigArr = module.split(";"); 
				if(modelConfigArr != null){
					// Config entries without '@' are internal module names, while "db@module"
					// entries name an external module and its database id. Example: "a;X@b" gives
					// modelString "a;", outDbString "X;" and outModelString "b;".
					for(int i = 0; i < modelConfigArr.length; i++ ){
						//内部数据库
						if(!modelConfigArr[i].contains("@")){
							modelString += modelConfigArr[i]+";";
						}else{//外部数据库
							String[] array = modelConfigArr[i].split("@");
							//人名配置——数据库ID
							outDbString += array[0]+";";
							//人名配置——模块名
							outModelString += array[1]+";";
							}
					}	
				}
				if(StringUtil.isNotNull(modelStr)&&StringUtil.isNotNull(modelString)){
					// Keeps only requested internal modules that are also configured, joined with
					// ';' since buildSearchRequest splits modelNamex on ';'. Example: requested
					// "a;c" with configured "a;" gives modelCustom "a;".
					String[] models = modelStr.split(";");
					String[] modelArr = modelString.split(";");
					for (String model : models) {		
						for(int i = 0; i < modelArr.length;i++){
							if(model.equals(modelArr[i])){
								modelCustom += modelArr[i]+";";
							}
						}
					}
				}	
				if(StringUtil.isNotNull(outModel)&&StringUtil.isNotNull(outModelString)){
					// Kept external modules and their database ids are joined with ',' since
					// buildSearchRequest splits outModel and outDb on ','; the shared index j
					// keeps each module paired with its own database id.
					String[] outModels = outModel.split(";");
					String[] outModelArr = outModelString.split(";");
					String[] outDbArr = outDbString.split(";");
					for (String model : outModels) {
						for(int j = 0; j < outModelArr.length;j++){
							if(model.equals(outModelArr[j])){
								 outModelCustom += outModelArr[j]+",";
								 outDbCustom += outDbArr[j]+",";
							}
						}
					}
				}
			}	
		}
		// With no configured module among those requested, a single ordinary facet search answers
		// the request.
		if(StringUtil.isNull(modelCustom)&&StringUtil.isNull(outModelCustom)){
			fsr = facetSearchResult(parameters);
			return fsr;
		}else if(outModel != null && StringUtil.isNull(modelStr)&&!"true".equals(SystemParameter.get("license-ftsearch-enterprise"))){
			log.warn("没有license许可搜索外部系统，请购买企业级搜索的license");
			fsr.setPage(Page.getEmptyPage());
		}
		Map<String, FacetHit> _facetMap = new HashMap<String, FacetHit>();
		List<FacetHit> _facetList = new ArrayList<FacetHit>();
		List<LksHit> LksHitList = new ArrayList<LksHit>();
		Page page = new Page();
		String pageNo = parameters.get("pageno").toString();
		String existPersonName = "false";//设置有人名配置信息
		List<String> docKeyList = new ArrayList<String>();
		// docKeyList goes into the parameters while still empty, so the first pass excludes
		// nothing; it is filled from the first-area hits below and the second pass then excludes
		// those documents.
		parameters.put("docKeyList", docKeyList);
		FacetSearchResult fsr1 = new FacetSearchResult();
		int firstAreaRowsize;
		if(StringUtil.isNotNull(modelCustom)||StringUtil.isNotNull(outModelCustom)){
			//queryStr已经进行了人名加权
			String queryStr = getQueryStr(queryString);  
			//将加权后的queryStr写回
			if(StringUtil.isNotNull(queryStr)){
				// A blank rewritten query keeps the original queryString for this pass.
				parameters.put("queryString", queryStr);
			}
			// The first area always comes from page 1 of the person-name results, whatever page
			// was asked for; pageNo keeps the requested page for the second pass.
			if(Integer.parseInt(pageNo)>1){
				parameters.put("pageno", "1");
			}
			// The module lists are narrowed to the configured person-name modules for this pass
			// only.
			parameters.put("modelNamex", modelCustom);
			parameters.put("outModel", outModelCustom);
			parameters.put("outDb", outDbCustom);
			existPersonName = "true";//设置有人名配置信息
			fsr1 = facetSearchResult(parameters);
		}
		if(fsr1.getPage() != null && fsr1.getPage().getList().size() >0){
			// The first area holds at most the configured number of hits. Example: config num 5
			// with 3 hits returned gives 3, with 8 hits gives 5.
			if(fsr1.getPage().getList().size()<firstAreaMaxSize){
				firstAreaMaxSize = fsr1.getPage().getList().size();
			}
			List<String> modelNameList = new ArrayList<String>();
			for(int i = 0;i < firstAreaMaxSize;i++){
				LksHit lksHit = (LksHit) fsr1.getPage().getList().get(i);
				//设置人名配置标识
				lksHit.setExistPeronName(existPersonName);
				Map lksFieldsMap = lksHit.getLksFieldsMap();
				LksField docKey = (LksField) lksFieldsMap.get("docKey");
				LksField lksModelName = (LksField) lksFieldsMap.get("modelName");
				// Each first-area docKey is recorded so the second pass leaves that document out;
				// a hit without docKey is not excluded.
				if(docKey != null){
					docKeyList.add(docKey.getValue());
				}
				// The modelName of each first-area hit is gathered so only facets for those
				// modules are carried over from the first pass.
				if(modelNameList != null){
					modelNameList.add(lksModelName.getValue());
				}
				// First-area hits are shown only on page 1, yet are excluded from the second pass
				// on every page, so later pages do not repeat them.
				if(Integer.parseInt(pageNo)<2){
					LksHitList.add(lksHit);
				}
			}
			for(int i = 0; i< fsr1.getFacets().size();i++){
				// A first-pass facet is kept only when its value names the module of a shown hit;
				// kept entries go into both the map and the list.
				if(modelNameList.contains(fsr1.getFacets().get(i).get_value())){
			    FacetHit facetHit = new FacetHit();
			    facetHit.setDname(fsr1.getFacets().get(i).getDname());
			    facetHit.set_value(fsr1.getFacets().get(i).get_value());
			    facetHit.set_hitcount(fsr1.getFacets().get(i).get_hitcount());	
			    _facetMap.put(facetHit.get_value(), facetHit);
			    _facetList.add(facetHit);}
			}
			// Passed as firstAreaRowsize into the second request's addInfo and added to the total
			// row count below.
			firstAreaRowsize = firstAreaMaxSize;
		}else {
			firstAreaRowsize = 0;
		}
		//还原全文检索rowsize
		int initRowsize = Integer.parseInt(parameters.get("rowsize").toString());
		
		FacetSearchResult fsr2 = new FacetSearchResult();
		// The second pass restores every parameter the first pass rewrote and adds the docKeys to
		// exclude.
		if(StringUtil.isNotNull(modelStr)||StringUtil.isNotNull(outModel)){
			parameters.put("pageno", pageNo);
			parameters.put("modelNamex", modelStr);
			parameters.put("outModel", outModel);
			parameters.put("outDb", outDb);
			parameters.put("queryString", queryString);
			parameters.put("firstAreaRowsize", firstAreaRowsize);
			parameters.put("docKeyList", docKeyList);
			fsr2 = facetSearchResult(parameters);
		}
		if(fsr2.getPage() != null){
		    for(int i = 0; i< fsr2.getFacets().size();i++){
			    FacetHit facetHit = new FacetHit();
			    facetHit.setDname(fsr2.getFacets().get(i).getDname());
			    facetHit.set_value(fsr2.getFacets().get(i).get_value());
			    facetHit.set_hitcount(fsr2.getFacets().get(i).get_hitcount());	
			    // A value seen in both passes gets the sum of both counts in the map. Example: 2
			    // first-pass hits and 5 second-pass hits for one module give 7; the list also
			    // gains this new entry.
			    if(_facetMap.get(facetHit.get_value())!=null)
			    	facetHit.set_hitcount(_facetMap.get(facetHit.get_value()).get_hitcount()+facetHit.get_hitcount());
			    _facetMap.put(facetHit.get_value(), facetHit);
			    _facetList.add(facetHit);      
		    }
			for(int i = 0;i<fsr2.getPage().getList().size();i++){
				LksHitList.add((LksHit) fsr2.getPage().getList().get(i));
			}
		}
		// rowsize is never rewritten in this method, so the page size is the one the caller asked
		// for.
		page.setRowsize(initRowsize);
		// Total rows add the first-area rows to the second pass total. Example: first area 3 and
		// second total 40 give 43.
		if(fsr1.getPage() != null && fsr2.getPage()!= null){
			page.setPageno(fsr2.getPage().getPageno());
			page.setTotalrows(firstAreaRowsize+fsr2.getPage().getTotalrows());
		}else if(fsr2.getPage() != null){
			page.setPageno(fsr2.getPage().getPageno());
			page.setTotalrows(fsr2.getPage().getTotalrows());
		}else{
			page.setPageno(fsr1.getPage().getPageno());
			page.setTotalrows(fsr1.getPage().getTotalrows());
		}
		//必须执行excecute方法
		page.excecute();
		page.setList(LksHitList);
		fsr.set_facetMap(_facetMap);
		fsr.setFacets(_facetList);
		fsr.setPage(page);
		// Hit totals of both passes are summed.
		fsr.setTotal_hits(fsr1.getTotal_hits()+fsr2.getTotal_hits());
		return fsr;
	}
	/**
	 * CriteriaQuery counterpart of facetSearchResult(Map): query and filter become JUEL blocks,
	 * and facet settings travel in a separate map that also carries srcQueryString, searchFields
	 * and firstAreaRowsize.
	 */
	private FacetSearchResult facetSearchResult(
			com.selnotix.kmss.sys.ftsearch.search.SearchContext ctx,
			Map parameters) throws Exception {
		CriteriaQuery cq = queryExp(parameters);
		FacetSearchResult fsr = new FacetSearchResult();
		// null means blank query text.
		if (cq == null) {
			fsr.setPage(Page.getEmptyPage());
			return fsr;
		}
		Map<String, Node> blocks = createExpression(cq,parameters);

		Map facetMap = null;
		String facetFields = (String) parameters.get("facetFields");
		String facetString = (String) parameters.get("facetString");
		// Without facetFields no facet map is sent.
		if(StringUtil.isNotNull(facetFields)){
			facetMap = new HashMap();
			facetMap.put("facetFields", facetFields);
			facetMap.put("facetString", facetString);	
			facetMap.put("srcQueryString", parameters.get("srcQueryString"));
			facetMap.put("searchFields", parameters.get("searchFields"));
			facetMap.put("firstAreaRowsize", parameters.get("firstAreaRowsize"));
		}		
		String filterFields = (String) parameters.get("filterFields");
		String filterString = (String) parameters.get("filterString");
		List filterStringList = new ArrayList();
		
		// Only values of the "category" filter field are collected, one per ',' item. Example:
		// filterFields "modelName;category" with filterString "m;c1,c2" gives [c1, c2];
		// filterString needs a ';' group for each field up to category.
		if (StringUtil.isNotNull(filterFields)
				&& StringUtil.isNotNull(filterString)) {
			String[] ffs = filterFields.split(";");
			String[] fss = filterString.split(";");
			for (int i = 0; i < ffs.length; i++) {
				if ("category".equals(ffs[i])) {
					String[] fssDes = fss[i].split(",");
					for (String fssDesItem : fssDes) {
						filterStringList.add(fssDesItem);
					}
				}
			}
		}
		fsr = facetSearchExecute(cq, blocks,facetMap,filterStringList);
		return fsr;
	}

	/**
	 * SearchRequest path used by facetSearch: the request is built from the same parameters, and
	 * the category values are collected for trimming facet entries in facetSearchExecute.
	 */
	private FacetSearchResult facetSearchResult(Map parameters) throws Exception {
		SearchRequest searchRequest = buildSearchRequest(parameters);
		FacetSearchResult fsr = new FacetSearchResult();
		if(searchRequest == null){
			fsr.setPage(Page.getEmptyPage());
			return fsr;
		}
		String filterFields = (String) parameters.get("filterFields");
		String filterString = (String) parameters.get("filterString");
		List filterStringList = new ArrayList();
		
		if (StringUtil.isNotNull(filterFields)
				&& StringUtil.isNotNull(filterString)) {
			String[] ffs = filterFields.split(";");
			String[] fss = filterString.split(";");
			for (int i = 0; i < ffs.length; i++) {
				if ("category".equals(ffs[i])) {
					String[] fssDes = fss[i].split(",");
					for (String fssDesItem : fssDes) {
						filterStringList.add(fssDesItem);
					}
				}
			}
		}
		fsr = facetSearchExecute(searchRequest,filterStringList);
		return fsr;
	}
	/**
	 * Builds the whole request: query, filter, result and highlight fields, sort, facets and
	 * addInfo. It returns null when the escaped, trimmed query text is empty; queryString has to
	 * be present, as a null value fails before the blank check.
	 */
	private SearchRequest buildSearchRequest(Map parameters) throws Exception {
		SearchRequest searchRequest = new SearchRequest();
		String queryString = (String) parameters.get("queryString");
		//分组字段
		String groupId = (String) parameters.get("groupId");
		//分组字段权限
        String groupAuthority = (String) parameters.get("groupAuthority");
		queryString = eacapeQueryString(queryString);
		queryString = queryString.trim();
		// Runs of four backslashes count as blank here too, as in queryExpFromParams.
		String tmp = queryString.replaceAll("\\\\\\\\\\\\\\\\", " ").trim();
		if (queryString.equals("") || tmp.equals("")) {
			return null;
		}
		
		int pageNo = Integer.parseInt((String) parameters.get("pageno"));
		int pageSize = Integer.parseInt((String) parameters.get("rowsize"));
		// A page number of 0 is sent as 1.
		searchRequest.setPageNo(pageNo==0?1:pageNo);
		searchRequest.setPageSize(pageSize);
		
		String searchFieldStr = (String) parameters.get("searchFields");
		String[] searchFields = searchFieldStr.split(";");
		// '&' splits the query into terms; each term must match (MUST) and may match in any search
		// field (SHOULD). Example: "a&b" over fields "f;g" gives (f:a or g:a) and (f:b or g:b).
		String[] queryStringArr = queryString.split("&");
		// 计算高亮字段最大长度
		highLightLength = 0;
		SearchBoolQuery searchQuery = new SearchBoolQuery();
		// highLightLength is reset above and raised here to the longest term's length; dealResult
		// adds 13 later.
		for (int i = 0; i < queryStringArr.length; i++) {
		    int highLightLengthTemp = queryStringArr[i].length();
            if (highLightLengthTemp > highLightLength) {
                highLightLength = highLightLengthTemp;
            }
            SearchBoolQuery subQuery = new SearchBoolQuery();
			for (String sf : searchFields) {
			    NormalSearchField searchField = new NormalSearchField();
			    searchField.setField(sf);
			    searchField.setText(queryStringArr[i]);
				String op = searchFieldsOp.get(sf);
				// Without an operator the field gets a wildcard query; an operator word is
				// compared without regard to case.
				if (op == null) {
					log.warn("SearchByESImpl 搜索字段[" + sf
							+ "]没有定义搜索策略, 使用缺省like");
					searchField.setQueryType(QueryType.WILDCARD);
				} else {
					if("prefix".equalsIgnoreCase(op)){
						searchField.setQueryType(QueryType.PREFIX);
					}else if("eq".equalsIgnoreCase(op)){
						searchField.setQueryType(QueryType.QUERY_STRING);
					}else if("like".equalsIgnoreCase(op)){
						searchField.setQueryType(QueryType.WILDCARD);
					}
				}
				SearchFieldQuery query = new SearchFieldQuery();
				query.setSearchField(searchField);
				subQuery.addQuery(query, Occur.SHOULD);
			}
			searchQuery.addQuery(subQuery, Occur.MUST);
			
		}
		searchRequest.setQuery(searchQuery);
		
		SearchBoolQuery filter = new SearchBoolQuery();
		
		String filterString = (String) parameters.get("filterString");
		String filterFields = (String) parameters.get("filterFields");
		String isFacet = (String) parameters.get("isFacet");
		String modelCategory = (String) parameters.get("modelCategory");
		String[][] array = null;
		// Only in facet mode: modelCategory is a JSON array of objects with "modelName" and
		// "category", read into rows [modelName, category] for buildSysModelQuery; a value that is
		// not a JSON array fails the cast.
		if("true".equalsIgnoreCase(isFacet) && modelCategory != null && modelCategory.trim().length() > 0){
			Object obj = JSONValue.parse(modelCategory);
			JSONArray jsonArray = (JSONArray)obj;  
			int j = 0 ;
			array = new String[jsonArray.size()][2];
			for(Iterator iter = jsonArray.iterator(); iter.hasNext();){  
	            JSONObject jsonObj = (JSONObject)iter.next(); //转换JSON对象  
	            array[j][0] =(String)jsonObj.get("modelName");
	            array[j][1] =(String)jsonObj.get("category");
	            j++;
	        }
		}
		// Each filter field pairs by position with a ';' group of filterString, and a group is
		// split on ','; filterString needs at least as many groups as there are fields.
		if (filterString != null && !filterString.trim().equals("")
				&& filterFields != null && !filterFields.trim().equals("")) {
			String[] ffs = filterFields.split(";");
			String[] fss = filterString.split(";");
			for (int i = 0; i < ffs.length; i++) {
				//在facet搜索中过滤category属性不做过滤处理
				if((!"true".equalsIgnoreCase(isFacet))||(!"category".equals(ffs[i]))){
					// Reached for every field except category in facet mode, which
					// buildSysModelQuery applies per module instead.
					String op = filterFieldsOp.get(ffs[i]);
					if (op == null) {
						log.warn("SearchByESImpl 过滤搜索字段[" + ffs[i]
								+ "]没有定义搜索策略, 缺省默认eq.");
						op = "eq";
					}
					
					SearchBoolQuery filterStringsQuery = new SearchBoolQuery();
					
					// Items shaped "k=v" are grouped by k: items in one group are alternatives and
					// each group must match, while plain items become SHOULD clauses. Example:
					// "x,a=1,a=2,b=3" gives SHOULD x, MUST(a=1 or a=2) and MUST(b=3); the whole
					// "k=v" text is the value searched in the filter field.
					String[] fssDes = fss[i].split(",");
					Map<String, List<String>> innerField = new HashMap<String, List<String>>();
					for (String fv : fssDes) {
						String[] sfv = fv.split("=");
						// Only an item with exactly one '=' counts as k=v; "a=b=c" and "abc" are
						// plain items.
						if(sfv.length == 2){
							if(innerField.get(sfv[0]) == null){
								innerField.put(sfv[0], new ArrayList<String>());
							}
							innerField.get(sfv[0]).add(sfv[0]+"="+sfv[1]);
						}else{
							NormalSearchField searchField = new NormalSearchField();
							searchField.setField(ffs[i]);
							searchField.setText(fv);
							searchField.setQueryType(getQueryType(op));
							SearchFieldQuery fieldQuery = new SearchFieldQuery();
							fieldQuery.setSearchField(searchField);
							filterStringsQuery.addQuery(fieldQuery,Occur.SHOULD);
						}
					}
					for (String field : innerField.keySet()) {
						SearchBoolQuery fvQuery = new SearchBoolQuery();
						for (String fv : innerField.get(field)) {
							NormalSearchField searchField = new NormalSearchField();
							searchField.setField(ffs[i]);
							searchField.setText(fv);
							searchField.setQueryType(getQueryType(op));
							SearchFieldQuery fieldQuery = new SearchFieldQuery();
							fieldQuery.setSearchField(searchField);
							fvQuery.addQuery(fieldQuery,Occur.SHOULD);
						}
						filterStringsQuery.addQuery(fvQuery,Occur.MUST);
					}
					filter.addQuery(filterStringsQuery, Occur.MUST);
				}
			}
		}
		
		SearchBoolQuery sysModelQuery = new SearchBoolQuery();
		Properties configuration = new Properties();
		String sources = "";
		// The onesearch config file is read from disk on each call, the primary file when it
		// exists and the default file otherwise; its "kmss.onesearch.config.system" property names
		// the local system used in module clauses.
		if (new File(OnesearchConfigUtil.ROOT_PATH
				+ OnesearchConfigUtil.FILE_NAME).exists()) {
			sources = OnesearchConfigUtil.ROOT_PATH
					+ OnesearchConfigUtil.FILE_NAME;
		} else {
			sources = OnesearchConfigUtil.ROOT_PATH
					+ OnesearchConfigUtil.DEFAULT_FILE_NAME;
		}
		FileInputStream configIn = new FileInputStream(sources);
		try {
			configuration.load(configIn);
		} finally {
			configIn.close();
		}
		String systemName = configuration.getProperty("kmss.onesearch.config.system");
		String modelStr = (String) parameters.get("modelNamex");
		if (modelStr != null) {
			// Each requested internal module adds a clause requiring its modelName and the local
			// systemName; the modules are alternatives (SHOULD).
			String[] models = modelStr.split(";");
			for (String model : models) {
				SearchQuery sysModel = buildSysModelQuery(isFacet, model,
						systemName, filterFields, filterString, array);
				/**
				 * 根据分组字段和权限分组查询
				 */
				if("com.selnotix.kmss.sns.topic.model.SnsTopicMain".equals(model)
						|| "com.selnotix.kmss.sns.topic.model.SnsTopicReply".equals(model)
								|| "com.selnotix.kmss.sns.group.model.SnsGroupMain".equals(model)){
					// For SNS topic and reply models with a groupId, results are limited to that
					// group; for the SNS group model, or without a groupId, a non-empty
					// groupAuthority limits them to any of its comma-separated values.
					if(StringUtil.isNotNull(groupId) && !"com.selnotix.kmss.sns.group.model.SnsGroupMain".equals(model)){
						NormalSearchField modelField = new NormalSearchField();
						modelField.setField("groupId");
						modelField.setText(groupId);
						modelField.setQueryType(QueryType.TERM);
						SearchFieldQuery groupQuery = new SearchFieldQuery();
						groupQuery.setSearchField(modelField);
						((SearchBoolQuery) sysModel).addQuery(groupQuery, Occur.MUST);
					}else if (StringUtil.isNotNull(groupAuthority)) {
					    SearchBoolQuery categoryQuery = new SearchBoolQuery();
					    if(groupAuthority.contains(",")) {
    					    String[] auths = groupAuthority.split(",");
    					    for (String auth : auths) {
                                NormalSearchField modelField = new NormalSearchField();
    					        modelField.setField("groupAuthority");
    					        modelField.setText(auth);
    					        modelField.setQueryType(QueryType.TERM);
    					        SearchFieldQuery groupQuery = new SearchFieldQuery();
    					        groupQuery.setSearchField(modelField);
    					        categoryQuery.addQuery(groupQuery, Occur.SHOULD);
                            }
					    }else {
					        NormalSearchField modelField = new NormalSearchField();
					        modelField.setField("groupAuthority");
					        modelField.setText(groupAuthority);
					        modelField.setQueryType(QueryType.TERM);
					        SearchFieldQuery groupQuery = new SearchFieldQuery();
					        groupQuery.setSearchField(modelField);
					        categoryQuery.addQuery(groupQuery, Occur.SHOULD);
					    }
						((SearchBoolQuery) sysModel).addQuery(categoryQuery, Occur.MUST);
                    }
				}
				sysModelQuery.addQuery(sysModel, Occur.SHOULD);
			}
		}
		String outModel = (String) parameters.get("outModel");
		String outDb = (String) parameters.get("outDb");
		// External modules are searched only under the enterprise license; outModel and outDb are
		// split on ',' and paired by position, so outDb must be present with at least as many
		// entries.
		if(outModel != null && "true".equals(SystemParameter.get("license-ftsearch-enterprise"))){
			String[] models = outModel.split(",");
			String[] systemNames = outDb.split(",");
			// An empty list from outSystemNumControl means no database cap; otherwise modules
			// whose database is outside the list are skipped.
			List<String> listDb = outSystemNumControl(systemNames);
			for (int i = 0; i < models.length; i++){
				if (listDb.size() > 0 && !listDb.contains(systemNames[i])) {
					continue;
				}
				SearchQuery outSysModel = buildSysModelQuery(isFacet, models[i],
						systemNames[i], filterFields, filterString, array);
				sysModelQuery.addQuery(outSysModel, Occur.SHOULD);
			}
		}
		// With no module clause at all, the filter places no restriction on modules.
		if(sysModelQuery.getClauses().size() > 0){
			filter.addQuery(sysModelQuery,Occur.MUST);
		}
		
		// Non-administrators must match at least one of their permission values on
		// authPermissions; the values come comma-separated under AUTHPERMISSIONS from the default
		// permission extension's bean.
		if(!UserUtil.getKMSSUser().isAdmin()){
			String point = "com.selnotix.kmss.sys.ftsearch.authPermissions";
    		//模块扩展点
            IExtension[] extensions = Plugin.getExtensions(point, "*");
    		IExtension defaultExt = Plugin.getExtension(extensions, "model", "default");
    		ISearchPermissionsService defaultPermissionsService = (ISearchPermissionsService) Plugin.getParamValue(defaultExt,"bean");
    		Map defaultPermission = defaultPermissionsService.setPermissionQuery(parameters);
    		String permissionStr = (String)defaultPermission.get("AUTHPERMISSIONS");
    		// without any permission value only documents open to all ("all") are readable
    		if(permissionStr == null || permissionStr.trim().length() == 0){
    			permissionStr = "all";
    		}
    		if(permissionStr != null && permissionStr.trim().length() > 0){
    			String[] permissionStrs = permissionStr.split(",");
    			SearchBoolQuery authPermissionQuery = new SearchBoolQuery();
    			for (String str : permissionStrs) {
    				NormalSearchField authField = new NormalSearchField();
    				authField.setField("authPermissions");
    				authField.setText(str);
    				authField.setQueryType(QueryType.TERM);
    				SearchFieldQuery authQuery = new SearchFieldQuery();
    				authQuery.setSearchField(authField);
    				authPermissionQuery.addQuery(authQuery, Occur.SHOULD);
    			}
    			filter.addQuery(authPermissionQuery, Occur.MUST);
    		}
		}
		
		// A non-empty createTime turns on a range on createTime from fromCreateTime to
		// toCreateTime, inclusive at both ends.
		String createTime = (String) parameters.get("createTime");
		if (StringUtil.isNotNull(createTime)) {
			String fromCreateTime = (String) parameters.get("fromCreateTime");
			String toCreateTime = (String) parameters.get("toCreateTime");
			List<SearchField> rangeList = new ArrayList<SearchField>();
			RangeSearchField rangeField = new RangeSearchField();
			rangeField.setField("createTime");
			rangeField.setFrom(fromCreateTime);
			rangeField.setTo(toCreateTime);
			rangeField.setIncludeLower(true);
			rangeField.setIncludeUpper(true);
			rangeList.add(rangeField);
			SearchFieldQuery timeQuery = new SearchFieldQuery();
			timeQuery.setSearchField(rangeField);
			filter.addQuery(timeQuery, Occur.MUST);
		}
		
		// Each listed docKey, filled by facetSearch's first pass, is excluded with its own
		// MUST_NOT clause.
		List docKeyList = (List) parameters.get("docKeyList");
		if(docKeyList != null && docKeyList.size()>0){
		    for(int i=0;i<docKeyList.size();i++){
		        NormalSearchField dockeyField = new NormalSearchField();
		        String docKey = docKeyList.get(i).toString();
		        dockeyField.setField("docKey");
		        dockeyField.setText(docKey);
		        dockeyField.setQueryType(QueryType.TERM);
		        SearchFieldQuery docKeyQuery = new SearchFieldQuery();
		        docKeyQuery.setSearchField(dockeyField);
		        filter.addQuery(docKeyQuery, Occur.MUST_NOT);
		    }
		}
		searchRequest.setFilter(filter);
		
		// Result fields go as configured, while highlighted fields are this request's searchFields
		// rather than hlFields.
		searchRequest.setResultFields(resultFields);
		List<String> highlightedFields = Arrays.asList(searchFields);
		
		searchRequest.setHighlightedFields(highlightedFields);
		
		List<SortBean> sort = new ArrayList<SortBean>();
		// "time" sorts by createTime descending; otherwise every sortFields entry sorts descending
		// in list order, and with neither the sort list is empty.
		if ("time".equals(parameters.get("sortType"))) {
			sort.add(new SortBean("createTime", SortOrder.DESC));
		}else if(sortFields != null){
			for(String sf : sortFields){
				sort.add(new SortBean(sf, SortOrder.DESC));
			}
		}
		searchRequest.setSort(sort);
		
		// Facets are requested only in facet mode with facetFields set; otherwise the facet map
		// stays null.
		if("true".equalsIgnoreCase((String) parameters.get("isFacet"))){
			Map facetMap = null;
			String facetFields = (String) parameters.get("facetFields");
			String facetString = (String) parameters.get("facetString");
			if(StringUtil.isNotNull(facetFields)){
				facetMap = new HashMap();
				facetMap.put("facetFields", facetFields);
				facetMap.put("facetString", facetString);
			}
			searchRequest.setFacets(facetMap);
		}
		
        Map<String, String> addInfo = new HashMap<String, String>();
        addInfo.put("srcQueryString", (String) parameters.get("srcQueryString"));
		// String.valueOf gives the text of an Integer or a String, and "null" for a missing value.
		addInfo.put("firstAreaRowsize", String.valueOf(parameters.get("firstAreaRowsize")));
		searchRequest.setAddInfo(addInfo);
		return searchRequest;
	}
	/**
	 * Builds one module clause in which modelName and systemName must both match as terms. In
	 * facet mode, when filterFields is exactly "category", the first array row whose modelName
	 * equals this model supplies ','-separated categories, any one of which must match.
	 */
	private SearchQuery buildSysModelQuery(String isFacet, String model,
			String systemName, String filterFields, String filterString,
			String[][] array) {
		SearchBoolQuery sysModel = new SearchBoolQuery();
		NormalSearchField modelField = new NormalSearchField();
		modelField.setField("modelName");
		modelField.setText(model);
		modelField.setQueryType(QueryType.TERM);
		SearchFieldQuery modelQuery = new SearchFieldQuery();
		modelQuery.setSearchField(modelField);
		sysModel.addQuery(modelQuery, Occur.MUST);
		NormalSearchField sysField = new NormalSearchField();
		sysField.setField("systemName");
		sysField.setText(systemName);
		sysField.setQueryType(QueryType.TERM);
		SearchFieldQuery sysQuery = new SearchFieldQuery();
		sysQuery.setSearchField(sysField);
		sysModel.addQuery(sysQuery, Occur.MUST);
		
		if ("true".equalsIgnoreCase(isFacet) && filterString != null
				&& !filterString.trim().equals("") && filterFields != null
				&& !filterFields.trim().equals("")
				&& "category".equals(filterFields)) {
			// No matching row means no category restriction for this module.
			String[] facetFilterString = null;
			int k = 0;
			for (k = 0; k < array.length; k++) {
				if (model.equals(array[k][0])) {
					facetFilterString = array[k][1].split(",");
					break;
				}
			}
			if (facetFilterString != null) {
				SearchBoolQuery categoryQuery = new SearchBoolQuery();
				for (k = 0; k < facetFilterString.length; k++) {
					// Category values use the configured category operator, or "eq" when none is
					// set.
					String op = filterFieldsOp.get("category");
					if (op == null) {
						log.warn("SearchByESImpl 过滤搜索字段[category]没有定义搜索策略, 缺省默认eq.");
						op = "eq";
					}
					NormalSearchField categoryField = new NormalSearchField();
					categoryField.setField("category");
					categoryField.setQueryType(getQueryType(op));
					categoryField.setText(facetFilterString[k]);
					SearchFieldQuery categoryFieldQuery = new SearchFieldQuery();
					categoryFieldQuery.setSearchField(categoryField);
					categoryQuery.addQuery(categoryFieldQuery, Occur.SHOULD);
				}
				sysModel.addQuery(categoryQuery, Occur.MUST);
			}
		}
		return sysModel;
	}

	/**
	 * Maps operator words case-insensitively: prefix→PREFIX, eq→QUERY_STRING, like→WILDCARD; any
	 * other word, and null, gives null.
	 */
	private QueryType getQueryType(String op) {
		if("prefix".equalsIgnoreCase(op)){
			return QueryType.PREFIX;
		}else if("eq".equalsIgnoreCase(op)){
			return QueryType.QUERY_STRING;
		}else if("like".equalsIgnoreCase(op)){
			return QueryType.WILDCARD;
		}
		return null;
	}

	/**
	 * CriteriaQuery counterpart of the query part of buildSearchRequest: same escaping, blank
	 * check, page handling and '&' splitting, with each term's fields OR-ed and the terms AND-ed;
	 * returns null for blank text.
	 */
	private CriteriaQuery queryExp(Map parameters) throws Exception {
		String queryString = (String) parameters.get("queryString");
		queryString = eacapeQueryString(queryString);
		queryString = queryString.trim();
		String tmp = queryString.replaceAll("\\\\\\\\\\\\\\\\", " ").trim();
		if (queryString.equals("") || tmp.equals("")) {
			return null;
		}
		CriteriaQuery cq = new CriteriaQuery();
		
		int pageNo = Integer.parseInt((String) parameters.get("pageno"));
		int pageSize = Integer.parseInt((String) parameters.get("rowsize"));
		
		cq.setPageNo(pageNo==0?1:pageNo);
		cq.setPageSize(pageSize);
		
		String searchFieldStr = (String) parameters.get("searchFields");
		String[] searchFields = searchFieldStr.split(";");
		String[] queryStringArr = queryString.split("&");
		CollectionQuery query = new CollectionQuery();

		// 计算高亮字段最大长度
		highLightLength = 0;
		Pattern pattern = Pattern.compile("[\\da-zA-Z.]"); 
        
		for (int i = 0; i < queryStringArr.length; i++) {

			int highLightLengthTemp = queryStringArr[i].length();

			if (highLightLengthTemp > highLightLength) {
				highLightLength = highLightLengthTemp;
			}

			CollectionQuery queryTemp = new CollectionQuery();
			for (String sf : searchFields) {
				String op = searchFieldsOp.get(sf);
				if (op == null) {
					log.warn("SearchByESImpl 搜索字段[" + sf
							+ "]没有定义搜索策略, 使用缺省like");
					queryTemp.or(CriteriaBuilder.buildQuery(sf,
							SearchType.LIKE,
							new String[] { queryStringArr[i] }));
				} else {
					queryTemp.or(CriteriaBuilder.buildQuery(sf, SearchType.getTypeByString(op),
							new String[] { queryStringArr[i] }));
				}
			}

			query.and(queryTemp);
		}
		cq.andQuery(query);
		// Same sort choice as buildSearchRequest, expressed as QueryOrder entries that execute
		// turns into SortBeans.
		if ("time".equals(parameters.get("sortType"))) {
			cq.addOrder(new QueryOrder("createTime", true));
		}else if(sortFields != null){
			for(String sf : sortFields){
				cq.addOrder(new QueryOrder(sf, true));
			}
		}

		return cq;
	}

	/**
	 * Builds filter criteria without facet handling: each filter field's ','-separated values are
	 * alternatives and the fields are AND-ed, then module clauses and an optional createTime range
	 * are AND-ed on. Example: filterFields "a;b" with filterString "1,2;3" gives (a=1 or a=2) and
	 * (b=3).
	 */
	private CriteriaQuery filterFieldExp(Map parameters)
			throws Exception {
		CriteriaQuery root = new CriteriaQuery();
		String filterString = (String) parameters.get("filterString");
		String filterFields = (String) parameters.get("filterFields");
		if (filterString != null && !filterString.trim().equals("")
				&& filterFields != null && !filterFields.trim().equals("")) {
			String[] ffs = filterFields.split(";");
			String[] fss = filterString.split(";");
			for (int i = 0; i < ffs.length; i++) {
				String op = filterFieldsOp.get(ffs[i]);
				if (op == null) {
					log.warn("SearchByESImpl 过滤搜索字段[" + ffs[i]
							+ "]没有定义搜索策略, 缺省默认eq.");
					op = "eq";
				}
				CollectionQuery filterCq = new CollectionQuery();
				String[] fssDes = fss[i].split(",");
				for (String fssDesItem : fssDes) {
					filterCq.or(CriteriaBuilder.buildQuery(ffs[i],
							SearchType.getTypeByString(op), new String[] {fssDesItem}));
				}
				root.andQuery(filterCq);
			}
		}

		CollectionQuery modelCq = new CollectionQuery();
		String modelStr = (String) parameters.get("modelNamex");
		if (modelStr != null) {
			String[] models = modelStr.split(";");
			
			// Reads the same onesearch config file as buildSearchRequest, on each call, for the
			// local system name.
			Properties configuration = new Properties();
			String sources = "";
			if(new File(OnesearchConfigUtil.ROOT_PATH+OnesearchConfigUtil.FILE_NAME).exists()){
				sources = OnesearchConfigUtil.ROOT_PATH+OnesearchConfigUtil.FILE_NAME;
			}else{
				sources = OnesearchConfigUtil.ROOT_PATH+OnesearchConfigUtil.DEFAULT_FILE_NAME;
			}
			FileInputStream configIn = new FileInputStream(sources);
			try {
				configuration.load(configIn);
			} finally {
				configIn.close();
			}
			String systemName = configuration.getProperty("kmss.onesearch.config.system");
			// Each internal module is an AND of modelName and systemName, and the modules are
			// OR-ed.
			for (String model : models) {
				CollectionQuery Cq1 = new CollectionQuery();
				Cq1.and(CriteriaBuilder.buildQuery("modelName",
						SearchType.EQ, new String[] { model }));
				Cq1.and(CriteriaBuilder.buildQuery("systemName",
						SearchType.EQ, new String[] { systemName }));
				modelCq.or(Cq1);
			}
		}
		String outModel = (String) parameters.get("outModel");
		String outDb = (String) parameters.get("outDb");
		
		// External modules follow the same license check, ',' pairing and database cap as in
		// buildSearchRequest.
		if(outModel != null && "true".equals(SystemParameter.get("license-ftsearch-enterprise"))){
			String[] models = outModel.split(",");
			String[] systemNames = outDb.split(",");
			List<String> listDb = outSystemNumControl(systemNames); 
			for (int i = 0; i < models.length ;i++) {
				//已购外部数据库超过上限，则不再搜索新增的外部外部数据库的模块
				if (listDb.size() > 0 && !listDb.contains(systemNames[i])) {
					continue;
				}
				CollectionQuery Cq2 = new CollectionQuery();
				Cq2.and(CriteriaBuilder.buildQuery("modelName", SearchType.EQ,
						new String[] { models[i] }));
				Cq2.and(CriteriaBuilder.buildQuery("systemName",
						SearchType.EQ, new String[] { systemNames[i] }));
				modelCq.or(Cq2);
			}
		}
		root.andQuery(modelCq);
			

		String createTime = (String) parameters.get("createTime");
		if (StringUtil.isNotNull(createTime)) {
			String fromCreateTime = (String) parameters.get("fromCreateTime");

			String toCreateTime = (String) parameters.get("toCreateTime");

			// GE and LE bounds make the createTime range inclusive at both ends.
			CollectionQuery timeSub = new CollectionQuery();
			timeSub.and(CriteriaBuilder.buildQuery("createTime",
					SearchType.GE, new String[] { fromCreateTime }));
			timeSub.and(CriteriaBuilder.buildQuery("createTime",
					SearchType.LE, new String[] { toCreateTime }));

			root.andQuery(timeSub);
		}

		return root;
	}
	/**
	 * Turns a raw result list into hits plus facet entries; the last element maps facet names to
	 * facets, terms facets give one entry per term and range facets one entry per range.
	 */
	private FacetSearchResult facetSearchExecute(SearchRequest searchRequest,List filterStringList)
	throws Exception {
	    FacetSearchResult fsr = new FacetSearchResult();
        List<Map<String, Object>> r = execute(searchRequest);    
	    if (r != null && r.size() != 0) {
	        Page page = groupPageTarget(searchRequest,r);
	        fsr.setPage(page);
	        //倒数第二个对象是hits总数
	    	fsr.setTotal_hits((Long) r.get(r.size()-2).get("_totalhits"));
	    	Map<String,FacetHit> _facetMap = new HashMap<String, FacetHit>();
	    	List<FacetHit> _facetList = new ArrayList<FacetHit>();
	    	Map<String, Object> facetMap = r.get(r.size()-1);
	    	 for (Iterator<Object> it = facetMap.values().iterator(); it.hasNext();) {
		    		Facet fc = (Facet) it.next();
					facetMap.put(fc.getName(), fc);
					if(fc.getClass().isAssignableFrom(InternalStringTermsFacet.class)){
						InternalStringTermsFacet tfacet = (InternalStringTermsFacet) fc;
						java.util.Iterator<InternalStringTermsFacet.StringEntry> it2 = tfacet.getEntries().iterator();
			    		while(it2.hasNext()){
			    			InternalStringTermsFacet.StringEntry entry = it2.next();
			    			FacetHit fi = new FacetHit();
			    			// With category filter values present, a term is dropped only when
			    			// every non-null filter value contains the term as text without
			    			// equalling it; otherwise it is added once. Example: filters [abc]
			    			// keep "abc" and "x" but drop "ab".
			    			if(filterStringList!=null&&filterStringList.size()>0){
			    			    for(int i=0;i<filterStringList.size();i++){
			    			    	String filter = (String)filterStringList.get(i);
			    			    	if(filter!=null){
			    			    		if(entry.getTerm().equals(filter)){
			    			    			fi.setDname(tfacet.getName());
			    			    			fi.set_value(entry.getTerm());
			    			    			fi.set_hitcount(entry.getCount());
			    			    			_facetMap.put(fi.get_value(), fi);
			    			    			_facetList.add(fi);
			    			    			break;
			    			    		}else{
			    			    			if(filter.indexOf(entry.getTerm())<=-1){
			    			    				fi.setDname(tfacet.getName());
			    			    				fi.set_value(entry.getTerm());
			    			    				fi.set_hitcount(entry.getCount());
			    			    				_facetMap.put(fi.get_value(), fi); 
			    			    				_facetList.add(fi);
			    			    				break;
			    			    			}	
			    			    		}
			    			    	}

			    			    }
			    			}else{
			    				fi.setDname(tfacet.getName());
			    				fi.set_value(entry.getTerm());
			    				fi.set_hitcount(entry.getCount());
			    				_facetMap.put(fi.get_value(), fi);
			    				_facetList.add(fi);
			    			}
			        	}
					}else if(fc.getClass().isAssignableFrom(InternalRangeFacet.class)){
						InternalRangeFacet tfacet = (InternalRangeFacet) fc;
						java.util.Iterator<RangeFacet.Entry> it2 = tfacet.getEntries().iterator();
			    		while(it2.hasNext()){
			    		    RangeFacet.Entry entry = it2.next();
			    			FacetHit fi = new FacetHit();
			    			fi.setDname(tfacet.getName());
			    			// A range entry is named by its from and to strings joined with a
			    			// space.
			    			fi.set_value(entry.getFromAsString()+" "+entry.getToAsString());
			    			fi.set_hitcount(entry.getCount());
			    			_facetMap.put(fi.get_value(), fi);
			    			_facetList.add(fi);
			    			
			        	}
					}
					
		    	}
	    	 fsr.set_facetMap(_facetMap);
	    	 fsr.setFacets(_facetList);
	    } else {
			// No rows means an empty page and no facet map or list.
			fsr.setPage(Page.getEmptyPage());
		}
	    return fsr;
	}
	
	/**
	 * Same facet handling as the SearchRequest variant, for results from the expression-based
	 * search.
	 */
	private FacetSearchResult facetSearchExecute(CriteriaQuery query,
			Map<String, Node> blocks,Map facetParams,List filterStringList)
			throws Exception {
		FacetSearchResult fsr = new FacetSearchResult();
        List<Map<String, Object>> r = execute(query, blocks,facetParams);    
	    if (r != null && r.size() != 0) {
	        Page page = groupPageTarget(query,r);
	        fsr.setPage(page);
	        //倒数第二个对象是hits总数
	    	fsr.setTotal_hits((Long) r.get(r.size()-2).get("_totalhits"));
	    	Map<String,FacetHit> _facetMap = new HashMap<String, FacetHit>();
	    	List<FacetHit> _facetList = new ArrayList<FacetHit>();
	    	Map<String, Object> facetMap = r.get(r.size()-1);
	    	 for (Iterator<Object> it = facetMap.values().iterator(); it.hasNext();) {
		    		Facet fc = (Facet) it.next();
					facetMap.put(fc.getName(), fc);
					if(fc.getClass().isAssignableFrom(InternalStringTermsFacet.class)){
						InternalStringTermsFacet tfacet = (InternalStringTermsFacet) fc;
						java.util.Iterator<InternalStringTermsFacet.StringEntry> it2 = tfacet.getEntries().iterator();
			    		while(it2.hasNext()){
			    			InternalStringTermsFacet.StringEntry entry = it2.next();
			    			FacetHit fi = new FacetHit();
			    			if(filterStringList!=null&&filterStringList.size()>0){
			    			    for(int i=0;i<filterStringList.size();i++){
			    			    	String filter = (String)filterStringList.get(i);
			    			    	if(filter!=null){
			    			    		if(entry.getTerm().equals(filter)){
			    			    			fi.setDname(tfacet.getName());
			    			    			fi.set_value(entry.getTerm());
			    			    			fi.set_hitcount(entry.getCount());
			    			    			_facetMap.put(fi.get_value(), fi);
			    			    			_facetList.add(fi);
			    			    			break;
			    			    		}else{
			    			    			if(filter.indexOf(entry.getTerm())<=-1){
			    			    				fi.setDname(tfacet.getName());
			    			    				fi.set_value(entry.getTerm());
			    			    				fi.set_hitcount(entry.getCount());
			    			    				_facetMap.put(fi.get_value(), fi); 
			    			    				_facetList.add(fi);
			    			    				break;
			    			    			}	
			    			    		}
			    			    	}
			    			    }
			    			}else{
			    				fi.setDname(tfacet.getName());
			    				fi.set_value(entry.getTerm());
			    				fi.set_hitcount(entry.getCount());
			    				_facetMap.put(fi.get_value(), fi);
			    				_facetList.add(fi);
			    			}
			        	}
					}else if(fc.getClass().isAssignableFrom(InternalRangeFacet.class)){
						InternalRangeFacet tfacet = (InternalRangeFacet) fc;
						java.util.Iterator<RangeFacet.Entry> it2 = tfacet.getEntries().iterator();
			    		while(it2.hasNext()){
			    		    RangeFacet.Entry entry = it2.next();
			    			FacetHit fi = new FacetHit();
			    			fi.setDname(tfacet.getName());
			    			fi.set_value(entry.getFromAsString()+" "+entry.getToAsString());
			    			fi.set_hitcount(entry.getCount());
			    			_facetMap.put(fi.get_value(), fi);
			    			_facetList.add(fi);
			    			
			        	}
					}
					
		    	}
	    	 fsr.set_facetMap(_facetMap);
	    	 fsr.setFacets(_facetList);
	    } else {
			fsr.setPage(Page.getEmptyPage());
		}
	    return fsr;
	}

	/**
	 * Sends the request to the configured index and type.
	 */
	private List<Map<String, Object>> execute(SearchRequest searchRequest) throws Exception {
        IndexSchema inSch = new IndexSchema();
        inSch.setIndex(index);
        inSch.setType(type);
        return searcherService2.pageSearch(searchRequest,inSch);
	}
	
	/**
	 * Turns the CriteriaQuery paging and orders into a PageAndSortDTO; each QueryOrder's isDesc
	 * picks DESC or ASC.
	 */
	private List<Map<String, Object>> execute(CriteriaQuery query,
			Map<String, Node> blocks,Map facetParams) throws Exception {
		IndexSchema inSch = new IndexSchema();
		inSch.setIndex(index);
		inSch.setType(type);

		PageAndSortDTO pageAndSortDTO = new PageAndSortDTO();
		pageAndSortDTO.setPage(query.getPageNo());
		pageAndSortDTO.setPageSize(query.getPageSize());

		List<SortBean> sort = new ArrayList<SortBean>();
		List<QueryOrder> orders = query.getCollectionOrder();
		for(QueryOrder queryOrder : orders){
			SortBean sb = null;
			if(queryOrder.isDesc()){
				sb = new SortBean(queryOrder.getFiled(), SortOrder.DESC);	
			}else{
				sb = new SortBean(queryOrder.getFiled(), SortOrder.ASC);	
			}
			sort.add(sb);
		}
		pageAndSortDTO.setSort(sort);

		List<IndexField> rfs = new ArrayList<IndexField>();
		if (resultFields != null && resultFields.size() != 0) {
			for (String s : resultFields) {
				IndexField f = new IndexField();
				f.setName(s);	
				rfs.add(f);
			}
		}

		pageAndSortDTO.setResultFields(rfs);
		List<String> hiList = null;
		// Highlighting follows the facet parameters' ';'-separated searchFields when present, and
		// hlFields otherwise.
		if(facetParams!=null){
			Object searchFieldObject = facetParams.get("searchFields");
			if(searchFieldObject!=null){
				String searchFields = searchFieldObject.toString();
				String[] searchFieldStrings = searchFields.split(";");
				hiList = Arrays.asList(searchFieldStrings);
			}else{
				hiList = hlFields;
			}
		}else{
			hiList = hlFields;
		}
		List<IndexField> hlfs = new ArrayList<IndexField>();
		for (String fn : hiList) {
			IndexField hf = new IndexField();
			hf.setName(fn);
			hlfs.add(hf);
		}
		pageAndSortDTO.setHighlightFields(hlfs);
		// facetParams is passed on as it is, null included.
		pageAndSortDTO.setFacetMap(facetParams);
		List<Map<String, Object>> r = searcherService2.pageSearch("",
				blocks, inSch, pageAndSortDTO);
		
		return r;
	}
	/**
	 * Page number and size come from the request and total rows from the "_totalhits" element;
	 * null or empty results give the empty page.
	 */
	private Page groupPageTarget(SearchRequest searchRequest,List<Map<String, Object>> r) throws Exception{
		Page page = null;
		if (r != null && r.size() > 0) {

			List<LksHit> lksHitList = dealResult(r);
			// 最后结果中前n条是命中信息，倒数第二个对象是hits总数
			long count = (Long) r.get(r.size() - 2).get("_totalhits");
			page = new Page();
			page.setRowsize(searchRequest.getPageSize());
			page.setPageno(searchRequest.getPageNo());
			page.setTotalrows((int) count);
			page.excecute();
			page.setList(lksHitList);
		}
		if (page == null) {
			page = Page.getEmptyPage();
		}
		return page;	
	}

	/**
	 * Same as the SearchRequest variant, with page number and size taken from the CriteriaQuery.
	 */
	private Page groupPageTarget(CriteriaQuery query,List<Map<String, Object>> r) throws Exception{
		Page page = null;
		if (r != null && r.size() > 0) {

			List<LksHit> lksHitList = dealResult(r);
			// 最后结果中前n条是命中信息，倒数第二个对象是hits总数
			long count = (Long) r.get(r.size() - 2).get("_totalhits");
			page = new Page();
			page.setRowsize(query.getPageSize());
			page.setPageno(query.getPageNo());
			page.setTotalrows((int) count);
			page.excecute();
			page.setList(lksHitList);
		}
		if (page == null) {
			page = Page.getEmptyPage();
		}
		return page;	
	}
    private Page searchExecute(SearchRequest searchRequest) throws Exception {
        List<Map<String, Object>> r = execute(searchRequest);
        Page page = null;
        page = groupPageTarget(searchRequest,r);
        return page;
    }
	/**
	 * Expects AstText nodes under "srcQueryString" and "firstAreaRowsize" in blocks, evaluates
	 * them with no bindings or context, and passes their values on as the facet parameters.
	 */
	private Page searchExecute(CriteriaQuery query,
			Map<String, Node> blocks) throws Exception {
		Map faceMap = new HashMap();
		AstText astText = (AstText) blocks.get("srcQueryString");
		AstText astText1 = (AstText) blocks.get("firstAreaRowsize");
		faceMap.put("srcQueryString", astText.eval(null, null));
		faceMap.put("firstAreaRowsize", astText1.eval(null, null));
		List<Map<String, Object>> r = execute(query, blocks,faceMap);
		Page page = null;
        page = groupPageTarget(query,r);
		return page;
	}

	/**
	 * Builds one LksHit per hit map, skipping the last two elements (total count and facets) and
	 * null entries. Each configured result field takes its highlighted value when non-empty and
	 * the stored value's text otherwise; fields with no value are left out of both the map and the
	 * list.
	 */
	private List<LksHit> dealResult(List<Map<String, Object>> sources) {
		List<LksHit> reList = new ArrayList<LksHit>();
		// Adds 13 on each call; the value returns to a term length only when buildSearchRequest or
		// queryExp runs again.
		highLightLength += 13;
		// 最后结果中前n-2条是命中信息，n-1个对象是hits总数记录,n个对象是facet结果集
		for (int x = 0; x < sources.size() - 2; x++) {
			Map<String, Object> lksHitMap = sources.get(x);
			if (lksHitMap != null) {
				LksHit lksHit = new LksHit();
				Map<String, LksField> lksHitFieldsMap = new HashMap<String, LksField>();
				List<LksField> lksFieldsList = new ArrayList<LksField>();
				Map highLightValueMap = (Map) lksHitMap.get("_highlight");
				for (int i = 0; i < getResultFields().size(); i++) {
					LksField hitLksField = new LksField();
					String fieldName = getResultFields().get(i);
					hitLksField.setName(fieldName);
					String fieldValue = highLightValueMap == null ? null
							: (String) highLightValueMap.get(fieldName);
					if (StringUtil.isNull(fieldValue)) {
						Object ov = lksHitMap.get(fieldName);
						fieldValue = ov == null ? null : ov.toString();
					}
					// 兼容时间格式与语言的关系
					if (fieldName.equals("createTime")
							&& StringUtil.isNotNull(fieldValue) && fieldValue.length() >= 8) {
						// For a createTime of at least 8 characters: shorter than 10 it is read as
						// yyyyMMdd and rewritten as yyyy-MM-dd, or as MM/dd/yyyy below, while
						// longer values keep their first 10 characters; any other date.format.date
						// leaves it unchanged.
						if ("yyyy-MM-dd".equals(ResourceUtil
								.getString("date.format.date"))) {
							if (fieldValue.length() < 10) {
								fieldValue = fieldValue.substring(0, 4)
										+ "-"
										+ fieldValue.substring(4, 6)
										+ "-"
										+ fieldValue.substring(6, 8);
							} else {
								fieldValue = fieldValue.substring(0, 10);
							}

						} else if ("MM/dd/yyyy".equals(ResourceUtil
								.getString("date.format.date"))) {
							if (fieldValue.length() < 10) {
								fieldValue = fieldValue.substring(4, 6)
										+ "/"
										+ fieldValue.substring(6, 8)
										+ "/"
										+ fieldValue.substring(0, 4);
							} else {
								fieldValue = fieldValue.substring(0, 10);
							}
						}

					}
						if (StringUtil.isNotNull(fieldValue)) {
							hitLksField.setValue(fieldValue);
							lksHitFieldsMap.put(fieldName, hitLksField);
							lksFieldsList.add(hitLksField);
						}
				}
				lksHit.setLksFieldsMap(lksHitFieldsMap);
				lksHit.setLksFields(lksFieldsList);
				// facetSearch switches this to "true" for first-area hits.
				lksHit.setExistPeronName("false");//默认没有人名配置信息
				reList.add(lksHit);
			}
		}
		return reList;
	}

	/**
	 * The single "*" query passes unchanged; otherwise each escapes key is replaced as a regular
	 * expression by its value. A null qs comes back null when escapes is unset and throws
	 * otherwise.
	 */
	private String eacapeQueryString(String qs) {

		if ("*".equals(qs)) {
			return qs;
		}
		if (escapes != null) {
			Set<String> key = escapes.keySet();
			Iterator<String> it = key.iterator();
			while (it.hasNext()) {
				String s = it.next();
				qs = qs.replaceAll(s, escapes.get(s));
			}
			return qs;
		}
		return qs;
	}

	/**
	 * Builds the permission text for createExpression: empty for administrators, otherwise an
	 * alternative "authPermissions equals p" for each comma-separated value from the default
	 * permission extension.
	 */
	private String ekpPermsExp(Map parameters) throws Exception {
		/*
		 * 对于系统管理员，不需要进行ekp权限过滤
		 */
		if (UserUtil.getKMSSUser().isAdmin()) {
			return "";
		}

		CollectionQuery permissionSub = new CollectionQuery();
		
//		扩展点权限控制
		String point = "com.selnotix.kmss.sys.ftsearch.authPermissions";
		//模块扩展点
        IExtension[] extensions = Plugin.getExtensions(point, "*");
		
		CollectionQuery defaultSub = new CollectionQuery();
		IExtension defaultExt = Plugin.getExtension(extensions, "model", "default");
		ISearchPermissionsService defaultPermissionsService = (ISearchPermissionsService) Plugin.getParamValue(defaultExt,"bean");
		Map defaultPermission = defaultPermissionsService.setPermissionQuery(parameters);
		String permissionStr = (String)defaultPermission.get("AUTHPERMISSIONS");
		String system = "ekp";
		String[] permissionStrs = permissionStr.split(",");
		CollectionQuery authPermissionSub = new CollectionQuery();
		for (String str : permissionStrs) {
			authPermissionSub.or(CriteriaBuilder.buildQuery("authPermissions", SearchType.EQ,
					new String[] { str }));
		}
		defaultSub.and(authPermissionSub);
			
		permissionSub.or(defaultSub);

		CriteriaQueryDecoratorUtil decorator = new CriteriaQueryDecoratorUtil(
				permissionSub);
		return decorator.string();
	}

	
	/**
	 * Facet-mode variant of filterFieldExp: the "category" filter field is left out of the generic
	 * loop and, when filterFields is exactly "category", applied per module from the modelCategory
	 * rows; docKeys from docKeyList are excluded at the end.
	 */
	private CriteriaQuery filterFieldExpFacet(Map parameters)
	throws Exception {
		CriteriaQuery root = new CriteriaQuery();
		String filterString = (String) parameters.get("filterString");
		String filterFields = (String) parameters.get("filterFields");
		String modelCategory = (String) parameters.get("modelCategory");
		String[][] array = null;
		// Parsed as in buildSearchRequest; the rows are needed whenever filterFields is exactly
		// "category".
		if(modelCategory != null && !modelCategory.trim().equals("")){
			Object obj = JSONValue.parse(modelCategory);
			JSONArray jsonArray = (JSONArray)obj;  
			int j = 0 ;
			array = new String[jsonArray.size()][2];
			for(Iterator iter = jsonArray.iterator(); iter.hasNext();){  
	            JSONObject jsonObj = (JSONObject)iter.next(); //转换JSON对象  
	            array[j][0] =(String)jsonObj.get("modelName");
	            array[j][1] =(String)jsonObj.get("category");
	            j++;
	        }
		}
			if (filterString != null && !filterString.trim().equals("")
					&& filterFields != null && !filterFields.trim().equals("")) {
				String[] ffs = filterFields.split(";");
				String[] fss = filterString.split(";");
				for (int i = 0; i < ffs.length; i++) {
					String op = filterFieldsOp.get(ffs[i]);
					if (op == null) {
						log.warn("SearchByESImpl 过滤搜索字段[" + ffs[i]
								+ "]没有定义搜索策略, 缺省默认eq.");
						op = "eq";
					}
					CollectionQuery filterCq = new CollectionQuery();
					CollectionQuery filterCqTemp = new CollectionQuery();
					String[] fssDes = fss[i].split(",");
				    if(!"category".equals(ffs[i])){
						for (String fssDesItem : fssDes) {
							filterCq.or(CriteriaBuilder.buildQuery(ffs[i],
									SearchType.getTypeByString(op),
									new String[] { fssDesItem }));
						}
						root.andQuery(filterCq);
				    }
				}
			}

			CollectionQuery modelCq = new CollectionQuery();
			String modelStr = (String) parameters.get("modelNamex");
			if (modelStr != null) {
				String[] models = modelStr.split(";");
				Properties configuration = new Properties();
				String sources = "";
				if(new File(OnesearchConfigUtil.ROOT_PATH+ OnesearchConfigUtil.FILE_NAME).exists()){
					sources = OnesearchConfigUtil.ROOT_PATH+OnesearchConfigUtil.FILE_NAME;
				}else{
					sources = OnesearchConfigUtil.ROOT_PATH+OnesearchConfigUtil.DEFAULT_FILE_NAME;
				}
				FileInputStream configIn = new FileInputStream(sources);
				try {
					configuration.load(configIn);
				} finally {
					configIn.close();
				}
				String systemName = configuration.getProperty("kmss.onesearch.config.system");
				for (String model : models) {
					CollectionQuery Cq1 = new CollectionQuery();
					Cq1.and(CriteriaBuilder.buildQuery("modelName",
							SearchType.EQ, new String[] { model }));
					Cq1.and(CriteriaBuilder.buildQuery("systemName",
							SearchType.EQ,
							new String[] { systemName }));
					// Only a lone "category" filter field narrows each module by its own
					// categories; the first matching row wins, and no match leaves the module
					// unrestricted.
					if (filterString != null && !filterString.trim().equals("")
							&& filterFields != null && !filterFields.trim().equals("")
							&& filterFields.equals("category")) {
							String[] facetFilterString = null;
							int k = 0 ;
							for(k = 0;k<array.length;k++){
								if(model.equals(array[k][0])){
									facetFilterString = array[k][1].split(",") ;
									break;
								}
							}
							if(facetFilterString != null){
								CollectionQuery Cq3 = new CollectionQuery();
								for(k = 0;k<facetFilterString.length;k++){
									String op = filterFieldsOp.get("category");
									if (op == null) {
										log.warn("SearchByESImpl 过滤搜索字段[category]没有定义搜索策略, 缺省默认eq.");
										op = "eq";
									}
									Cq3.or(CriteriaBuilder.buildQuery("category",
											SearchType.getTypeByString(op),
											new String[] { facetFilterString[k] }));
								}
								Cq1.and(Cq3);
							}
					}
					modelCq.or(Cq1);
				}
			}
			String outModel = (String) parameters.get("outModel");
			String outDb = (String) parameters.get("outDb");
			
			if(outModel != null && "true".equals(SystemParameter.get("license-ftsearch-enterprise"))){
				String[] models = outModel.split(",");
				String[] systemNames = outDb.split(",");
				List<String> listDb = outSystemNumControl(systemNames); 
				for (int i = 0; i < models.length ;i++) {
					//已购外部数据库超过上限，则不再搜索新增的外部外部数据库的模块
					if (listDb.size() > 0 && !listDb.contains(systemNames[i])) {
						continue;
					}
					CollectionQuery Cq2 = new CollectionQuery();
					Cq2.and(CriteriaBuilder.buildQuery("modelName", SearchType.EQ,
							new String[] { models[i] }));
					Cq2.and(CriteriaBuilder.buildQuery("systemName",
							SearchType.EQ, new String[] { systemNames[i] }));
					if (filterString != null && !filterString.trim().equals("")
							&& filterFields != null && !filterFields.trim().equals("")
							&& filterFields.equals("category")) {
							String[] facetFilterString = null;
							int k = 0 ;
							for(k = 0;k<array.length;k++){
								if(models[i].equals(array[k][0])){
									facetFilterString = array[k][1].split(",") ;
									break;
								}
							}
							if(facetFilterString != null){
								CollectionQuery Cq3 = new CollectionQuery();
								for(k = 0;k<facetFilterString.length;k++){
									String op = filterFieldsOp.get("category");
									if (op == null) {
										log.warn("SearchByESImpl 过滤搜索字段[category]没有定义搜索策略, 缺省默认eq.");
										op = "eq";
									}
									Cq3.or(CriteriaBuilder.buildQuery("category",
											SearchType.getTypeByString(op),
											new String[] { facetFilterString[k] }));
								}
								Cq2.and(Cq3);
							}
					}
					modelCq.or(Cq2);
				}
			}
			root.andQuery(modelCq);
			

		String createTime = (String) parameters.get("createTime");
		if (StringUtil.isNotNull(createTime)) {
			String fromCreateTime = (String) parameters.get("fromCreateTime");

			String toCreateTime = (String) parameters.get("toCreateTime");

			CollectionQuery timeSub = new CollectionQuery();
			timeSub.and(CriteriaBuilder.buildQuery("createTime",
					SearchType.GE, new String[] { fromCreateTime }));
			timeSub.and(CriteriaBuilder.buildQuery("createTime",
					SearchType.LE, new String[] { toCreateTime }));

			root.andQuery(timeSub);
		}
		// Each docKey adds a NE clause and all of them are AND-ed, so none of the listed documents
		// can match.
		List docKeyList = (List) parameters.get("docKeyList");
		if(docKeyList != null && docKeyList.size() >0){
			CollectionQuery docKeySub = new CollectionQuery();
			CollectionQuery docKeySubTemp = new CollectionQuery();
			for(int i=0;i<docKeyList.size();i++){
				String docKey = docKeyList.get(i).toString();
				docKeySubTemp.and(CriteriaBuilder.buildQuery("docKey",SearchType.NE,
						new String[] { docKey}));
			}
			docKeySub.and(docKeySubTemp);
			root.andQuery(docKeySub);
			return root;
		}
		return root;
		
	}
    
    /**
     * 获取许可数量内允许搜索的非ekp系统DB列表
     * */    
    private List<String> outSystemNumControl(String []tempDb){
		// Returns the database ids that may be searched, or an empty list for no cap. Distinct ids
		// are counted only when more than one id is given; when the license count is set and below
		// that count, the first licenseNum distinct ids in input order are kept. Example: [A, B,
		// A, C] with licenseNum "2" gives [A, B]; licenseNum must parse as an integer.
		Set<String> set = new TreeSet<String>();
	    if(tempDb.length > 1) {
		    for (String str : tempDb) {
		        set.add(str);
	        }
	    }
		List<String> listDb = new ArrayList<String>();
		String licenseNum = SystemParameter.get("license-ftsearch-enterprise-num");
		if(StringUtil.isNotNull(licenseNum) && (Integer.valueOf(licenseNum) < set.size())) {
			for(int i=0;i<tempDb.length && listDb.size() < Integer.valueOf(licenseNum);i++) {
				if(!listDb.contains(tempDb[i])) {
					listDb.add(tempDb[i]);
				}
			}
		}
		return listDb;
	}
   
  //获取queryString词性信息
    public String getQueryStrNature(String queryString)throws Exception {
    	// Sends the query text to the word action through the shared transport client and waits
    	// for the answer; getResult gives the tag text that facetSearch checks for "nr".
    	WordRequestBuilder builder = new WordRequestBuilder(com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean.getTransportClient());
        builder.word(queryString);
        WordResponse resp =  builder.execute().actionGet();
        return resp.getResult();
    }
    
    //queryString人名加权
    public String getQueryStr(String queryString)throws Exception {
    	// Same call as getQueryStrNature; getParticiple gives the rewritten query text that
    	// facetSearch uses for the person-name pass.
    	WordRequestBuilder builder = new WordRequestBuilder(com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean.getTransportClient());
        builder.word(queryString);
        WordResponse resp =  builder.execute().actionGet();
        return resp.getParticiple();
    }

	/**
	 * Always returns null, as do getRelevantWords and getSynonymInfo below.
	 */
	public List<LksHit> getRelevantDocuments(
			com.selnotix.kmss.sys.ftsearch.search.SearchContext ctx,
			String docKey) throws Exception {
		return null;
	}

	public List<String> getRelevantWords(
			com.selnotix.kmss.sys.ftsearch.search.SearchContext ctx,
			String searchKey) throws Exception {
		return null;
	}

	public String getSynonymInfo(
			com.selnotix.kmss.sys.ftsearch.search.SearchContext ctx,
			String[] queryStrs) throws Exception {
		return null;
	}

	@Override
	public String getContent(String docKey, String contentField) throws Exception {
		// The permission filter is null for administrators, so any document's content is open to
		// them; other users need an authPermissions match.
		return searcherService2.getContent(docKey, contentField, schema(index, type),
				authPermissionFilter(docKey));
	}

	@Override
	public String getSnapshot(String docKey, String field, int maxLength,
			String queryString, String preTags, String postTags) throws Exception {
		return searcherService2.getSnapshot(docKey, field, maxLength, queryString,
				preTags, postTags, schema(index, type), authPermissionFilter(docKey));
	}

	/**
	 * Index and type holder shared by getContent and getSnapshot.
	 */
	public static IndexSchema schema(String index, String type) {
		IndexSchema inSch = new IndexSchema();
		inSch.setIndex(index);
		inSch.setType(type);
		return inSch;
	}

	/**
	 * For a user other than the administrator: the document's authPermissions must hold one of the
	 * user's permission values, as the default permission service gives them for the document's
	 * module (the text of docKey before the first "_"). Null for the administrator.
	 */
	public static SearchBoolQuery authPermissionFilter(String docKey) throws Exception {
		if (UserUtil.getKMSSUser().isAdmin()) {
			return null;
		}
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.ftsearch.authPermissions", "*");
		IExtension defaultExt = Plugin.getExtension(extensions, "model", "default");
		ISearchPermissionsService permissionsService = (ISearchPermissionsService) Plugin
				.getParamValue(defaultExt, "bean");
		Map<String, Object> parameters = new HashMap<String, Object>();
		// A docKey that starts with '_' or has none sends no modelName. Example: "m_1" sends
		// modelName "m".
		if (docKey != null && docKey.indexOf('_') > 0) {
			parameters.put("modelName", docKey.substring(0, docKey.indexOf('_')));
		}
		String permissionStr = (String) permissionsService.setPermissionQuery(parameters)
				.get("AUTHPERMISSIONS");
		SearchBoolQuery authPermissionQuery = new SearchBoolQuery();
		// without any permission value only documents open to all ("all") are readable
		String[] permissions = StringUtil.isNull(permissionStr) ? new String[] { "all" }
				: permissionStr.split(",");
		for (String str : permissions) {
			NormalSearchField authField = new NormalSearchField();
			authField.setField("authPermissions");
			authField.setText(str);
			authField.setQueryType(QueryType.TERM);
			SearchFieldQuery authQuery = new SearchFieldQuery();
			authQuery.setSearchField(authField);
			authPermissionQuery.addQuery(authQuery, Occur.SHOULD);
		}
		return authPermissionQuery;
	}

	public SearcherService getSearcherService() {
		return searcherService;
	}

	public void setSearcherService(SearcherService searcherService) {
		this.searcherService = searcherService;
	}

	public List<String> getHlFields() {
		return hlFields;
	}

	public void setHlFields(List<String> hlFields) {
		this.hlFields = hlFields;
	}

	public Map<String, String> getSearchFieldsOp() {
		return searchFieldsOp;
	}

	public void setSearchFieldsOp(Map<String, String> searchFieldsOp) {
		this.searchFieldsOp = searchFieldsOp;
	}

	public SearcherService2 getSearcherService2() {
		return searcherService2;
	}

	public void setSearcherService2(SearcherService2 searcherService2) {
		this.searcherService2 = searcherService2;
	}

	public int getLenghtLimit() {
		return lenghtLimit;
	}

	public void setLenghtLimit(int lenghtLimit) {
		this.lenghtLimit = lenghtLimit;
	}

	public Map<String, String> getEscapes() {
		return escapes;
	}

	public void setEscapes(Map<String, String> escapes) {
		this.escapes = escapes;
	}

	public List<String> getResultFields() {
		return resultFields;
	}

	public void setResultFields(List<String> resultFields) {
		this.resultFields = resultFields;
	}

	public Map<String, String> getFilterFieldsOp() {
		return filterFieldsOp;
	}

	public void setFilterFieldsOp(Map<String, String> filterFieldsOp) {
		this.filterFieldsOp = filterFieldsOp;
	}

	public List<String> getSortFields() {
		return sortFields;
	}

	public void setSortFields(List<String> sortFields) {
		this.sortFields = sortFields;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public FacetAndFullTextService getFacetAndFtService() {
		return facetAndFtService;
	}

	public void setFacetAndFtService(FacetAndFullTextService facetAndFtService) {
		this.facetAndFtService = facetAndFtService;
	}

	public FacetSchemaDao getFacetSchDao() {
		return facetSchDao;
	}

	public void setFacetSchDao(FacetSchemaDao facetSchDao) {
		this.facetSchDao = facetSchDao;
	}

}
