/*
 * Turns a request's parameter map into a paged full-text search and maps the raw results into hits
 * on a Page. search builds two expressions: a query from queryExp, and a filter that joins the
 * permission clause from ekpPermsExp with the secondary-filter clause from filterFieldExp. Each is
 * wrapped as "${...}", parsed into an EL tree, and handed to searchExecute. searchExecute passes
 * the trees, paging, sort, result and highlight fields to SearcherService2.pageSearch, then
 * dealResult turns each hit map into an LksHit. All configuration (field-operation maps,
 * highlight, result and sort lists, escapes, length limit) comes through the setters and is shared
 * read-only by every call, so it must be set before search runs.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.spi.query.CollectionQuery;
import com.selnotix.kmss.spi.query.CriteriaBuilder;
import com.selnotix.kmss.spi.query.CriteriaQuery;
import com.selnotix.kmss.spi.query.QueryOrder;
import com.selnotix.kmss.spi.query.SearchType;
import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchEngine;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchPermissionsService;
import com.selnotix.kmss.sys.ftsearch.search.LksHit;
import com.selnotix.kmss.sys.ftsearch.search.SearchContext;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetSearchResult;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import com.selnotix.kmss.third.ftsearch.core.SortBean;
import com.selnotix.kmss.third.ftsearch.core.SortOrder;
import de.odysseus.el.tree.Node;
import de.odysseus.el.tree.Tree;
import de.odysseus.el.tree.impl.Builder;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.searcher.SearcherService;
import com.selnotix.kmss.third.ftsearch.searcher.SearcherService2;
import com.selnotix.kmss.third.ftsearch.utils.CriteriaQueryDecoratorUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchByESImpl  implements ISearchEngine {
	
	private static final Log log = LogFactory.getLog(SearchByESImpl.class);
	
	// 检索服务类
	private SearcherService  searcherService;
	
	// 搜索字段操作映射 <field, op>
	private Map<String, String> searchFieldsOp;
	
	// 过滤搜索字段操作映射 <field, op>
	private Map<String, String> filterFieldsOp;
	
	// 高亮字段
	private List<String> hlFields;
	
	// 返回字段
	private List<String> resultFields;
	
	// 排序字段
	private List<String> sortFields;
	
	/**
	 * Runs the paged search and the content and snapshot lookups, so it must be set before search,
	 * getContent or getSnapshot is called.
	 */
	private SearcherService2 searcherService2;
	
	/**
	 * Maps regular expressions to replacement strings for eacapeQueryString. While this is null,
	 * query and filter strings are used unescaped.
	 */
	private Map<String, String> escapes;
	
	// 内容输出长度上限
	private int lenghtLimit = 300;
	
	public FacetSearchResult facetSearch(SearchContext ctx, Map parameters) throws Exception {
		return null;
	}

	public List<LksHit> getRelevantDocuments(SearchContext ctx, String docKey) throws Exception {
		return null;
	}

	public List<String> getRelevantWords(SearchContext ctx, String searchKey) throws Exception {
		return null;
	}

	public String getSynonymInfo(SearchContext ctx, String[] queryStrs) throws Exception {
		return null;
	}
	
	/**
	 * 搜索接口
	 */
	public Page search(SearchContext ctx, Map parameters) throws Exception {
		
		// 全文检索配置类
		LksConfig lksConfig = ctx.getLc();
		
		// 查询条件类
		CriteriaQuery cq =  queryExp(parameters);
		
		// 查询条件语句
		CriteriaQueryDecoratorUtil decorator =  new CriteriaQueryDecoratorUtil(cq.getCollectionQuery());
		// Wrapping the decorated criteria in "${...}" makes it a single EL expression that the
		// Builder below can parse into a tree.
		String qexp = "${" + decorator.string() + "}";
		
		// 查询权限语句
		String filterExp = null;
	 
		// ekp的权限控制
		String ekpPerms = ekpPermsExp(parameters);
		
		// 二次过滤字段语句
		String ffExp = null;
		
		// 二次过滤字段查询条件类
		CriteriaQuery fcq = filterFieldExp(parameters);
		// filterFieldExp always returns a new CriteriaQuery, so ffExp is always taken from its
		// decorated string, which may be empty.
		if (fcq != null) {
			CriteriaQueryDecoratorUtil fcqDecorator =  new CriteriaQueryDecoratorUtil(fcq.getCollectionQuery());
			ffExp = fcqDecorator.string();
		} 
		
		
		
		// Without a permission clause the filter is just the secondary clause in parentheses. With
		// one, the two are joined by "and", e.g. "${((perm)and ff)}" when both are present.
		String pexp = "";
		if(StringUtil.isNotNull(ekpPerms)){
			pexp = "(" + ekpPerms +")";
			filterExp = "${(" + pexp + (ffExp == null || ffExp.equals("") ? "" : "and " + ffExp) + ")}";
		}else{
			filterExp = "${(" + pexp + (ffExp == null || ffExp.equals("") ? "" : ffExp) + ")}";
		}
		
		// 查询语句表达式映射
		Map<String, Node> blocks = new HashMap<String, Node>();
		
		// 查询条件构建
		Tree qtree  = new Builder().build(qexp);
		Node qroot =  qtree.getRoot();
		// The trees go under the keys "query" and "filter", the same map that pageSearch receives
		// in searchExecute.
		blocks.put("query", qroot);
		
		// 查询权限构建
		Tree ptree =  new Builder().build(filterExp);
		Node proot =  ptree.getRoot();
		blocks.put("filter", proot);
		
		// 执行查询语句
		return searchExecute(cq, blocks, lksConfig);
	}
	
	/**
	 * 全文检索查询语句构建
	 * @param parameters
	 * @return
	 * @throws Exception
	 */
	private CriteriaQuery queryExp(Map parameters) throws Exception{
		
		// 查询字符窜
		String queryString = (String) parameters.get("queryString");
		// queryString must not be null when escapes are configured, because replaceAll is called
		// on it.
		queryString = eacapeQueryString(queryString);
		
		// 查询条件类
		CriteriaQuery cq = new CriteriaQuery();
		
		// 页码
		int pageNo = Integer.parseInt((String)(parameters.get("pageno")));
		
		// 每页数量
		int pageSize = Integer.parseInt((String)(parameters.get("rowsize")));
		
		// 设置页码和每页数量
		cq.setPageNo((pageNo == 0 ? 1 : pageNo));
		cq.setPageSize(pageSize); 
		
		// 配置的搜索字段
		String searchFieldStr = (String) parameters.get("detailFields");
		
		// 用;分割每一个搜索字段
		String[] searchFields = searchFieldStr.split(";");
		
		// Each listed field becomes one OR branch on the same escaped text. For example,
		// "title;content" with both fields mapped yields title op q OR content op q. A field
		// missing from searchFieldsOp adds nothing.
		for (String sf : searchFields) {
			
			// 通过全文配置文件得到该字段的操作策略 
			String op = searchFieldsOp.get(sf);
			
			if (op == null) {
				log.warn("SearchByESImpl 搜索字段["+sf+"]没有定义搜索策略, 丢弃.");
				continue;
			}
			// 每一个字段相当于sql中where后面的语句or组成的条件语句
			// CriteriaBuilder.buildQuery为创建查询条件的helper类
			cq.orQuery(
				CriteriaBuilder.buildQuery(sf, SearchType.getTypeByString(op) , new String[]{queryString}));
		}
		
		// 按照创建时间排序
		if ("time".equals(parameters.get("sortType"))) {
			// Sorting by time uses createTime alone, and any configured sortFields are skipped.
			cq.addOrder(new QueryOrder("createTime", true)); 
			
			return cq;
		}
		
		// 对具体配置的排序字段进行排序
		if (sortFields != null) {
			// Configured sort fields are added in list order, each with the same true flag as the
			// time sort.
			for (String sf : sortFields) {
				cq.addOrder(new QueryOrder(sf, true)); 
			}
			
			return cq;
		}
		return cq;
	}
	
	/**
	 * ekp查询权限
	 * @return
	 * @throws Exception
	 */
	private String ekpPermsExp(Map parameters) throws Exception{
		
		// 管理员不过滤
		if(UserUtil.getKMSSUser().isAdmin()){
			// Admin users get an empty string, so no permission part is built for them.
			return "";
		}

		// 总CollectionQuery
		CollectionQuery permissionSub = new CollectionQuery();
				
		// 权限策略插件的扩展点
		String point = "com.selnotix.kmss.sys.ftsearch.authPermissions";
		// Only the extension whose "model" is "default" is used below; its "bean" parameter must
		// be an ISearchPermissionsService.
		IExtension[] extensions = Plugin.getExtensions(point, "*");
				
		// 默认的权限策略
		CollectionQuery defaultSub = new CollectionQuery();
		
		/**************************************
		 * 获取默认的权限策略
		 *************************************/
		// 1.获取默认权限过滤插件的扩展
		IExtension defaultExt = Plugin.getExtension(extensions, "model", "default");
		
		// 2.通过扩展获得权限具体实现类
		ISearchPermissionsService defaultPermissionsService = 
				 (ISearchPermissionsService) Plugin.getParamValue(defaultExt, "bean");
		
		// 3.获得实现类返回的权限信息
		Map defaultPermission = defaultPermissionsService.setPermissionQuery(parameters);
		String permissionStr = (String)defaultPermission.get("AUTHPERMISSIONS");
		String system = "ekp";

		defaultSub.and(CriteriaBuilder.buildQuery("systemName", SearchType.EQ, new String[]{system}));
		
		// AUTHPERMISSIONS is a comma-separated list. "a,b" yields systemName = ekp AND
		// (authPermissions = a OR authPermissions = b). A null value makes split throw.
		String[] permissionStrs = permissionStr.split(",");
		CollectionQuery authPermissionSub = new CollectionQuery();
		for(String str : permissionStrs){
			authPermissionSub.or(
					CriteriaBuilder.buildQuery("authPermissions",
					SearchType.EQ,
					new String[]{str}));
		}
		defaultSub.and(authPermissionSub);
						
		// 权限子语句加入到主语句中
		permissionSub.or(defaultSub);
 
		CriteriaQueryDecoratorUtil decorator =  new CriteriaQueryDecoratorUtil(permissionSub);
		return decorator.string();
	}
	
	/**
	 * 过滤条件构建
	 * @param parameters
	 * @return
	 * @throws Exception
	 */
	private CriteriaQuery filterFieldExp(Map parameters) throws Exception {
		
		
		// 过滤查询条件对象
		CriteriaQuery cq = new CriteriaQuery();
		
		// 过滤查询条件的查询字符串
		String  filterString = (String) parameters.get("filterString"); 
		
		// 过滤查询条件的所搜字段
		String  sFilterFields = (String) parameters.get("filterFields");
		
		// The text filter is only added when both filterString and filterFields are non-blank.
		// Otherwise cq carries only the model and date parts below, if any.
		if (filterString == null || filterString.trim().equals("") || 
					sFilterFields == null || sFilterFields.trim().equals("")) {
			
		} else {	

			// eascape查询字符串
			filterString = eacapeQueryString(filterString);
			
			// 过滤搜索字段拆分
			String[] ffs = sFilterFields.split(";");
			
			// As in queryExp, each filter field becomes an OR branch, and fields with no operation
			// in filterFieldsOp are skipped with a warning.
			for (String ff : ffs) {
				
				// 过滤搜索策略获取
				String op = filterFieldsOp.get(ff);
				
				if (op == null) {
					log.warn("SearchByESImpl 过滤搜索字段["+ff+"]没有定义搜索策略, 丢弃.");
					continue;
				}
				cq.orQuery(
						CriteriaBuilder.buildQuery(ff, SearchType.getTypeByString(op), new String[]{filterString}));
			}
		}	 
		
		// 根据模块检索相关字段处理
		String modelStr = (String) parameters.get("modelNamex");
 
		// "modelNamex" is a semicolon list. "a;b" adds AND (modelName = a OR modelName = b).
		if (modelStr != null) {
			CollectionQuery modelCq = new CollectionQuery();
			String[] models = modelStr.split(";");
			for(String model : models){
				modelCq.or(CriteriaBuilder.buildQuery("modelName",
						SearchType.EQ,
						new String[]{model}));
			}
			
			cq.andQuery(modelCq);
		}
		
		// 创建日期
		String createTime = (String) parameters.get("createTime");
		
		// A non-empty createTime parameter only switches the range on; the bounds come from
		// fromCreateTime and toCreateTime, combined as GE from AND LE to.
		if (StringUtil.isNotNull(createTime)) {
			
				// 开始日期
				String fromCreateTime = (String) parameters.get("fromCreateTime");

				// 结束日期
				String toCreateTime = (String) parameters.get("toCreateTime");
				
				CollectionQuery timeSub = new CollectionQuery();
				
				// 大于开始日期
				timeSub.and(CriteriaBuilder.buildQuery("createTime", SearchType.GE, new String[]{fromCreateTime}));
				
				// 小于结束日期
				timeSub.and(CriteriaBuilder.buildQuery("createTime", SearchType.LE, new String[]{toCreateTime}));
				
				cq.andQuery(timeSub);
		}
		return cq;
	}
	
	/**
	 * Uses a fixed index name and type for every search. The LksConfig is only used to shape the
	 * returned hits.
	 */
	private Page searchExecute(CriteriaQuery query, Map<String, Node> blocks, LksConfig lc) throws Exception {
		IndexSchema inSch = new IndexSchema();
		inSch.setIndex("yutong");
		inSch.setType("document");
		
		PageAndSortDTO pageAndSortDTO = new PageAndSortDTO();
		pageAndSortDTO.setPage(query.getPageNo());
		pageAndSortDTO.setPageSize(query.getPageSize());
		
		List<SortBean> sort = new ArrayList<SortBean>();
		List<QueryOrder> order = query.getCollectionOrder();
		// Each QueryOrder is turned into a SortBean whose direction follows isDesc().
		for(QueryOrder queryOrder:order){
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
		
		// When resultFields is null or empty, an empty list is sent as the result fields.
		if (resultFields != null && resultFields.size() != 0) {
			for (String s : resultFields) {
				IndexField f = new IndexField();
				f.setName(s);
				rfs.add(f);
			}
		}
		
		pageAndSortDTO.setResultFields(rfs);
		
		List<IndexField> hlfs = new ArrayList<IndexField>();
		// hlFields must be set, since it is iterated without a null check.
		for (String fn : hlFields) {
			IndexField hf = new IndexField();
			hf.setName(fn);
			hlfs.add(hf);
		}
		
		/**
		 * 加入高亮设置 
		 */
		pageAndSortDTO.setHighlightFields(hlfs);
		
		// es查询
		List<Map<String, Object>> r = searcherService2.pageSearch("", blocks, inSch, pageAndSortDTO);
		
		Page page = null;
		
		// The map before last in r holds only "_totalhits" and the last one the facets, so hits are
		// elements 0 to size-3.
		if(r != null && r.size() > 0){
			// 查询数据处理
			List<LksHit> lksHitList = dealResult(r, lc);
			//List es倒数第二个放的是总命中数
			long count = (Long)r.get(r.size()-2).get("_totalhits");
			// The total count is narrowed from long to int for the Page, and setList runs after
			// excecute on the computed page.
			page = new Page();
			page.setRowsize(query.getPageSize());
			page.setPageno(query.getPageNo());
			page.setTotalrows((int)count);
			page.excecute();
			page.setList(lksHitList);
		}
		// A null or empty result list gives the shared empty page rather than null.
		if (page == null) {
			page = Page.getEmptyPage();
		}
		return page;
	}
	/** 
	 * 处理返回结果
	 */
	private List<LksHit> dealResult(List sources, LksConfig lc){
		// The loop stops at size-2 so the trailing total-count and facet maps are never read as hits.
		List<LksHit> reList = new ArrayList<LksHit>();
		//List es最后两个放的是总命中数和facet，这里不处理
		for(int x = 0; x < sources.size() - 2; x++){
			// Null entries in the hit range are skipped, so the returned list can be shorter than
			// the hit count.
			Map lksHitMap = (Map) sources.get(x);
			if(lksHitMap != null){
				LksHit lksHit = new LksHit();
				Map lksHitFieldsMap = new HashMap();
				List<LksField> lksFieldsList = new ArrayList<LksField>();
				Map highLightValueMap = (Map) lksHitMap.get("_highlight");
				// Fields follow the order of the configured display fields, not the order in the
				// hit map.
				for(int i = 0; i < lc.getDisplayFields().size(); i++){
					LksField configLksField = lc.getDisplayFields().get(i);
					LksField hitLksField = new LksField();
					String fieldName = configLksField.getName();
					hitLksField.setName(fieldName);
					hitLksField.setLabel(configLksField.getLabel());
	 
					String fieldValue = null;
					
					// 优先取高亮后的字段值，没有则取原字段值
					fieldValue= (highLightValueMap == null) ?
							null : (String) highLightValueMap.get(fieldName);
					// A blank highlight falls back to the stored value, using toString for
					// non-string values.
					if (  StringUtil.isNull(fieldValue)) {
						Object ov = lksHitMap.get(fieldName);
						fieldValue = ov == null ? null : ov.toString(); 
					}

					// 日期转换
					if (fieldName.equals("createTime") && fieldValue != null && fieldValue.length() >= 8) {
						// The value is read as yyyyMMdd digits in its first eight characters and
						// reordered into the display date format. Any other configured format
						// leaves it as is.
						if ("yyyy-MM-dd".equals(ResourceUtil.getString("date.format.date"))) {
							fieldValue =  
							fieldValue.substring(0, 4) + "-" +
							fieldValue.substring(4, 6) + "-" +
							fieldValue.substring(6, 8);
						} else if ("MM/dd/yyyy".equals(ResourceUtil.getString("date.format.date"))) {
							fieldValue =  
							fieldValue.substring(4, 6) + "/" +
							fieldValue.substring(6, 8) + "/" +
							fieldValue.substring(0, 4);
						}
					}
					
					// Fields whose value is empty are left out of both the map and the list, so a
					// hit can have fewer fields than the configuration.
					if(StringUtil.isNotNull(fieldValue)){
						
						// 输出长度截取
						if (fieldValue.length() > lenghtLimit) {
							// With the default limit of 300, a 450-character value keeps its first
							// 300 characters.
							fieldValue = fieldValue.substring(0, lenghtLimit);
						}
			
						hitLksField.setValue(fieldValue);
						lksHitFieldsMap.put(fieldName, hitLksField);
						lksFieldsList.add(hitLksField);
					}
				}
				lksHit.setLksFieldsMap(lksHitFieldsMap);
				lksHit.setLksFields(lksFieldsList);
				reList.add(lksHit);
			}
		}
		return reList;
	}
	
	/**
	 * 加入高亮字段
	 * @param lc
	 * @return
	 */
	private List<IndexField> setHighlightField(LksConfig lc){
		// 高亮字段的集合
		List<IndexField> highlightFieldList = new ArrayList<IndexField>();

		// Only display fields with one of seven fixed names are returned; others are left out.
		for (int i = 0; i < lc.getDisplayFields().size(); i++) {
			// 存放配置文件中的字段对象
			LksField lkf = lc.getDisplayFields().get(i);
			
			// 配置文件中字段的名字
			String name = lkf.getName();
			// 存放高亮字段的集合对象
			IndexField iField = new IndexField();
			if ("title".equals(name) || "subject".equals(name) || "creator".equals(name) || "fileName".equals(name)
					|| "fullText".equals(name) || "ekpDigest".equals(name) || "content".equals(name)) {
				iField.setName(name);
				highlightFieldList.add(iField);
			}
		}
		return highlightFieldList;
	}
	
	private String eacapeQueryString(String qs) {	
		if (this.escapes != null) {
			// The injected map is copied, so the two added entries never change the configured
			// one. Replacements run one after another in HashMap iteration order, and each one
			// works on the output of the earlier ones.
			Map<String, String> escapes = new HashMap<String, String>(this.escapes);
			// Each call puts these two entries into its own copy of the escapes map before use. Keys are
			// regular expressions and values are replacement strings, because replaceAll is used.
			// "\\," matches a comma and turns it into a space. "\\\\" matches one backslash, and
			// its replacement of eight backslashes in source yields four literal ones.
			escapes.put("\\,", " ");
			escapes.put("\\\\", "\\\\\\\\\\\\\\\\");
			Set<String> key = escapes.keySet();  
			for (Iterator<String> it = key.iterator(); it.hasNext();) {   
			     String s = it.next(); 
			     qs = qs.replaceAll(s, escapes.get(s));
			}
			return  qs;
		} else {
			return qs;
		}
	}
	
	@Override
	public String getContent(String docKey, String contentField) throws Exception {
		// Delegates to searcherService2 with the fixed index and type and a permission filter
		// built for docKey, both taken from static helpers of the searcher-side class.
		return searcherService2.getContent(docKey, contentField,
				com.selnotix.kmss.third.ftsearch.searcher.impl.SearchByESImpl.schema("yutong", "document"),
				com.selnotix.kmss.third.ftsearch.searcher.impl.SearchByESImpl.authPermissionFilter(docKey));
	}

	@Override
	public String getSnapshot(String docKey, String field, int maxLength,
			String queryString, String preTags, String postTags) throws Exception {
		// Passes the snapshot arguments unchanged, using the same index schema and docKey
		// permission filter as getContent.
		return searcherService2.getSnapshot(docKey, field, maxLength, queryString, preTags,
				postTags,
				com.selnotix.kmss.third.ftsearch.searcher.impl.SearchByESImpl.schema("yutong", "document"),
				com.selnotix.kmss.third.ftsearch.searcher.impl.SearchByESImpl.authPermissionFilter(docKey));
	}

	/**
	 * These accessors are how the search configuration is supplied. search and its helpers read
	 * the fields directly, so values set after a call only affect later calls.
	 */
	public SearcherService getSearcherService() {
		return searcherService;
	}

	public void setSearcherService(SearcherService searcherService) {
		this.searcherService = searcherService;
	}

	public Map<String, String> getSearchFieldsOp() {
		return searchFieldsOp;
	}

	public void setSearchFieldsOp(Map<String, String> searchFieldsOp) {
		this.searchFieldsOp = searchFieldsOp;
	}

	public Map<String, String> getFilterFieldsOp() {
		return filterFieldsOp;
	}

	public void setFilterFieldsOp(Map<String, String> filterFieldsOp) {
		this.filterFieldsOp = filterFieldsOp;
	}

	public List<String> getHlFields() {
		return hlFields;
	}

	public void setHlFields(List<String> hlFields) {
		this.hlFields = hlFields;
	}

	public List<String> getResultFields() {
		return resultFields;
	}

	public void setResultFields(List<String> resultFields) {
		this.resultFields = resultFields;
	}

	public List<String> getSortFields() {
		return sortFields;
	}

	public void setSortFields(List<String> sortFields) {
		this.sortFields = sortFields;
	}

	public SearcherService2 getSearcherService2() {
		return searcherService2;
	}

	public void setSearcherService2(SearcherService2 searcherService2) {
		this.searcherService2 = searcherService2;
	}

	public Map<String, String> getEscapes() {
		return escapes;
	}

	public void setEscapes(Map<String, String> escapes) {
		this.escapes = escapes;
	}

	public int getLenghtLimit() {
		return lenghtLimit;
	}

	/**
	 * The limit is applied per field value in dealResult, and setting it changes truncation for
	 * every later search.
	 */
	public void setLenghtLimit(int lenghtLimit) {
		this.lenghtLimit = lenghtLimit;
	}
}
