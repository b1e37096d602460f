/*
 * Runs full-text searches against a Lucene index and returns one page of hits. search builds a
 * single BooleanQuery: each "&"-separated piece of the query string becomes a MUST clause, then
 * request parameters add model, category, creator, time, MIME type and status filters, and
 * non-admin users get a permission clause. It sorts, searches with a fallback searcher if the
 * first attempt throws, wraps the hits in an LksHitList and slices it through getPageList.
 * getSynonymInfo separately tokenizes query strings and joins the synonyms found for each token.
 * Searchers and the directory come from the LuceneActions singleton.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksConfigBuilder;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchSynonymService;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchEngine;
import com.selnotix.kmss.sys.ftsearch.lucene.AnalyzerFactory;
import com.selnotix.kmss.sys.ftsearch.lucene.LuceneActions;
import com.selnotix.kmss.sys.ftsearch.search.LksHit;
import com.selnotix.kmss.sys.ftsearch.search.LksHitList;
import com.selnotix.kmss.sys.ftsearch.search.LksQuery;
import com.selnotix.kmss.sys.ftsearch.search.SearchContext;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetSearchResult;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.Version;

public class SearchByLuceneImp implements ISearchEngine {

	private static final Log logger = LogFactory.getLog(SearchByLuceneImp.class);
	
	/**
	 * Filled on the first getIndexDirectory call and reused afterwards, so later calls get the
	 * first directory whatever path they pass; search hands this field to LksHitList as it stands.
	 */
	private static Directory indexDirectory;

	public static Directory getIndexDirectory(String indexDir) {
		if (indexDirectory == null)
			indexDirectory = LuceneActions.getSingletonInstance().getDirectory(indexDir);
		return indexDirectory;
	}

	private static IndexSearcher getIndexSearcher(String indexDir) throws Exception {
		return LuceneActions.getSingletonInstance().getSearcher(indexDir);
	}
	/**
	 * Used by search only after a search on the first searcher has thrown.
	 */
	private static IndexSearcher getIndexSearcher2(String indexDir) throws Exception {
		return LuceneActions.getSingletonInstance().getSearcher2(indexDir);
	}
	
	@Override
	public List<LksHit> getRelevantDocuments(SearchContext ctx, String docKey) throws Exception {
		return null;
	}

	@Override
	public List<String> getRelevantWords(SearchContext ctx, String searchKey) throws Exception {
		return null;
	}

	@Override
	public String getContent(String docKey, String contentField) throws Exception {
		return null;
	}

	@Override
	public String getSnapshot(String docKey, String field, int maxLength, String queryString, String preTags, String postTags) throws Exception {
		return null;
	}

	@Override
	public FacetSearchResult facetSearch(SearchContext ctx,Map parameters)throws Exception {
		return null;
	}

	@Override
	public Page search(SearchContext ctx, Map parameters) throws Exception  {
		try {
			String indexPath = LksConfigBuilder.getLksIndexPath();

			// Without segments.gen the path is treated as holding no index, and an empty page is
			// returned before any searcher is opened.
			File segments = new File(indexPath + File.separator + "segments.gen");
			if (!segments.exists())return Page.getEmptyPage();

			Page page = null;

			// pageno and rowsize must be numeric strings; a missing or non-numeric value throws,
			// and the outer catch rethrows it as a RuntimeException.
			int pageno = Integer.parseInt((String) parameters.get("pageno"));

			int rowsize = Integer.parseInt((String)parameters.get("rowsize"));

			LksConfig lksConfig = ctx.getLc();

			IndexSearcher luceneSearcher = SearchByLuceneImp.getIndexSearcher(indexPath);
 
			String luceneQueryString= (String) parameters.get("queryStringSym");
			Query luceneQuery = null;
			
			LksQuery lksQuery = new LksQuery();
			BooleanQuery comboQuery = new BooleanQuery(); 
			
			// Example: "java&lucene" gives two MUST clauses built by getQueryFactory; "a&*b" gives
			// a factory clause plus a match-all clause; any string starting with "*" gives a
			// single match-all. Blank pieces are skipped, so "&" adds no query-string clause at
			// all.
			String[] qStr = luceneQueryString.split("&");
			
			if(!luceneQueryString.startsWith("*")){
				for (int i = 0; i < qStr.length; i++) {
					String qS = qStr[i];
					if(!"".equals(qS.trim())){
						if(qS.startsWith("*")){
							luceneQuery = new MatchAllDocsQuery();
							comboQuery.add(luceneQuery, BooleanClause.Occur.MUST);
						}else{
							luceneQuery = lksQuery.getQueryFactory(lksConfig.getElemSearch(),lksConfig, qS,parameters);
							comboQuery.add(luceneQuery, BooleanClause.Occur.MUST);
						}
					}
				}
			}else{
				luceneQuery = new MatchAllDocsQuery();
				comboQuery.add(luceneQuery, BooleanClause.Occur.MUST);
			}	
			
			// This overwrites modelName in the caller's map, so the substituted value drives both
			// the model filter and the role lookup in setPermissionQuery.
			if("true".equals(parameters.get("notLocalFlag"))){
				parameters.put("modelName", parameters.get("localModel"));
			}
			
			addShould(comboQuery,parameters,"modelName");
			addShould(comboQuery,parameters,"category");
			
			addMust(comboQuery,parameters,"creator");
			addMust(comboQuery,parameters,"createTime");

			addMust(comboQuery,parameters,"mimeType");

			String param = (String) parameters.get("status");

			if(StringUtil.isNotNull(param)){
				// Lower bound inclusive and no upper bound, so this keeps status values that sort
				// at or after param as strings; "30" admits "30" and "40" but also "4".
				Query lowerQuery = new TermRangeQuery("status", param, null, true, false);
				comboQuery.add(lowerQuery,BooleanClause.Occur.MUST);
			}
			
			// Admins see every matching document; everyone else is limited to the permission
			// terms.
			if(!UserUtil.getKMSSUser().isAdmin()){
				setPermissionQuery(comboQuery,(String)parameters.get("modelName"));
			}
			
			if(logger.isDebugEnabled()){
				logger.debug("query==" + comboQuery);
			}

			long time = System.currentTimeMillis();

			Sort sort = new Sort();
			
			// Null or "score" sorts by relevance, then newest createTime; "time" sorts by
			// createTime alone; any other value leaves the default Sort, which ranks by relevance
			// with no tie-break.
			if (parameters.get("sortType") != null && !"score".equals(parameters.get("sortType"))) {
				if ("time".equals(parameters.get("sortType"))) {
					SortField sf = new SortField("createTime", SortField.STRING, true);// 按时间降序，true表示逆序
					sort.setSort(sf);
				}
			} else {
				SortField[] sortFields = new SortField[] {SortField.FIELD_SCORE, new SortField("createTime", SortField.STRING, true) };
				sort.setSort(sortFields);

			}

			TopFieldDocs topFieldDocs=null;

			try {
				// Keeps scores and the maximum score computed even when the sort is by a field, as
				// with "time".
				luceneSearcher.setDefaultFieldSortScoring(true, true);
				topFieldDocs = luceneSearcher.search(comboQuery, null, getResultLimit(luceneSearcher, pageno, rowsize), sort);
			} catch (Exception e) {
				logger.error("第一次搜索失败,尝试重搜一次");
				// Only one retry: if the fallback searcher also throws, the outer catch wraps the
				// exception.
				luceneSearcher = SearchByLuceneImp.getIndexSearcher2(indexPath);
				luceneSearcher.setDefaultFieldSortScoring(true, true);
				topFieldDocs = luceneSearcher.search(comboQuery, null, getResultLimit(luceneSearcher, pageno, rowsize), sort);
			}

			if(logger.isDebugEnabled()){
				logger.debug("searh cost time =="	+ (System.currentTimeMillis() - time) + " ms");
			}

			LksHitList lhs = new LksHitList(topFieldDocs, comboQuery, lksConfig,indexDirectory,luceneSearcher);

			int total = lhs.size();

			// With zero hits the page stays null and becomes the empty page below.
			if(total > 0){

				page = new Page();

				page.setRowsize(rowsize);

				page.setPageno(pageno);

				page.setTotalrows(total);

				page.excecute();
				
				// Any non-null searchNumber returns every collected hit, ignoring the page bounds
				// set by excecute.
				String searchNumber=(String)parameters.get("searchNumber");
				if(searchNumber != null){
					page.setList(getPageList(lhs, 0, total));
				}
				else{
					page.setList(getPageList(lhs, page.getStart(), page.getEnd()));
				}
			}
			if(page==null){
				page=Page.getEmptyPage();
			}

			return page;

		}catch(Exception e)	{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getSynonymInfo(SearchContext ctx, String[] queryStrs) throws Exception {
		String searchKeywords = ""; 	 
		String allWord = ""; 	 
	 	
		// 获得同义词 	 
	 	ISysFtsearchSynonymService sysFtsearchSynonymService = (ISysFtsearchSynonymService) SpringBeanUtil
	 	.getBean("sysFtsearchSynonymService"); 	 
	 	LksConfig lksConfig = ctx.getLc();
		Analyzer analyzer = AnalyzerFactory.getAnalyzer(lksConfig); 	 
	 	
	 	// Example: tokens a and b from "a b", then c from "c", produce "syn(a) syn(b)&syn(c)".
	 	// Each string's synonyms are space-joined and trimmed, then followed by "&".
	 	for (int i = 0; i < queryStrs.length; i++) { 		 
	 		String qStr = queryStrs[i];
	 		StringReader reader = new StringReader(qStr); 		 
			TokenStream ts = analyzer.tokenStream(qStr, reader); 		 
			CharTermAttribute t = ts.addAttribute(CharTermAttribute.class);
			ts.reset();
			while (ts.incrementToken()) {
	 			searchKeywords = t.toString();
	 			allWord += sysFtsearchSynonymService 	 		.findSynonyms(searchKeywords); 				allWord += " "; 		
	 		} 
			ts.end();
			ts.close();
			allWord = allWord.trim();
			allWord += "&";
		} 	  	
	 	// Drops the trailing "&"; an empty queryStrs array yields "".
	 	allWord = StringUtil.isNotNull(allWord)?allWord.substring(0,allWord.length()-1):"";
		return allWord; 	
	}

	private static int getResultLimit(IndexSearcher searcher, int pageno, int rowsize) throws Exception {
		// Computed in long so that large pageno times rowsize cannot overflow int. It asks for
		// enough hits to cover pages 0 to pageno and is capped at maxDoc but kept at least 1 for
		// an empty index. Example: pageno 2, rowsize 10 gives 30, and with maxDoc 25 the limit is
		// 25.
		long limit = ((long) pageno + 1) * rowsize;
		return (int) Math.min(limit, Math.max(1, searcher.maxDoc()));
	}

	private static void addMust(BooleanQuery boolQuery,Map parameters, String name)throws Exception{
		String parameter = (String)parameters.get(name);
		if(StringUtil.isNotNull(parameter)){

			// The value is parsed as Lucene query syntax, with name as the default field.
			// Whitespace splitting leaves case unchanged, and a syntax error throws a
			// ParseException.
			QueryParser qp = new QueryParser(Version.LUCENE_36, name, new WhitespaceAnalyzer(Version.LUCENE_36));

			Query q =qp.parse(parameter);

			boolQuery.add(q,BooleanClause.Occur.MUST);
		}
	}

	private static void addShould(BooleanQuery boolQuery,Map parameters, String name) throws Exception{

		String parameter = (String)parameters.get(name);
		//存在";"
		if(StringUtil.isNotNull(parameter)){
			// Example: "a;b" for modelName adds (modelName:a modelName:b) as one MUST clause, so a
			// document needs at least one of the values. A value without ";" goes through addMust
			// instead.
			if(parameter.contains(";")){
				String[] parameterSplit=parameter.split(";");
				BooleanQuery comboQuerys = new BooleanQuery(); 

				for(int i =0; i < parameterSplit.length; i++){
					QueryParser qp = new QueryParser(Version.LUCENE_36, name, new WhitespaceAnalyzer(Version.LUCENE_36));

					Query q =qp.parse(parameterSplit[i]);

					comboQuerys.add(q,BooleanClause.Occur.SHOULD);
				}

				boolQuery.add(comboQuerys,BooleanClause.Occur.MUST);	
			}else{
				addMust(boolQuery,parameters,name);
			}
		}
	}

	private static void setPermissionQuery(BooleanQuery comboQuery,String modelName)throws Exception {

		BooleanQuery comboIds = new BooleanQuery();

		// Documents tagged "all" pass for any user; others pass only when one of their
		// authPermissions terms equals an org id or role alias of the current user.
		Query qAll = new TermQuery(new Term("authPermissions", "all"));
		comboIds.add(qAll,BooleanClause.Occur.SHOULD);

		List authIds = new ArrayList();
		
		// The org id list is added unchecked, so it must be non-null, and each entry is cast to
		// String below.
		List authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
		authIds.addAll(authOrgIds);

		List userModelRole = getUserModelRole(modelName);
		if (userModelRole != null) {
			authIds.addAll(userModelRole);
		}
		
		for (int i = 0; i < authIds.size(); i++) {
			Query qPer= new TermQuery(new Term("authPermissions",(String) authIds.get(i)));
			comboIds.add(qPer, BooleanClause.Occur.SHOULD);
		}

		if(logger.isDebugEnabled()){
			logger.debug("permissionQuery=="+comboIds);
		}

		comboQuery.add(comboIds,BooleanClause.Occur.MUST);
		
	}
	
	private static List getUserModelRole(String modelName)throws Exception{
		//modelName为空 则取私有权限数据
		if(StringUtil.isNull(modelName)){
			return null;
		}
		
		List list = new ArrayList();

		String[] mn=modelName.split(";");

		for(int i=0;i<mn.length;i++){
			// For each ";"-separated model, only roles among the current user's role aliases are
			// kept. A role shared by two models is added twice, which only duplicates a SHOULD
			// clause.
			List roles = ModelUtil.getModelRolesInMap(mn[i]);

            for(int j=0; j<roles.size(); j++){
				if(UserUtil.getKMSSUser().getUserAuthInfo().getAuthRoleAliases().contains(roles.get(j))){
					list.add(roles.get(j));
				}
			}
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("roles==" + list);
		}
		
		return list;
	}
	//获取分页数据
	private List getPageList(LksHitList results, int start, int end) throws Exception {
		
		// The reader comes from the first searcher, even when search used the fallback one.
		IndexReader indexReader = SearchByLuceneImp.getIndexSearcher(LksConfigBuilder.getLksIndexPath()).getIndexReader();
		
		List pageList=new ArrayList();
		// When end equals the hit count it is exclusive, otherwise inclusive. Examples: with 25
		// hits, start 20 and end 25 give items 20 to 24, while start 10 and end 19 give items 10
		// to 19.
		if(results.size()==end){
			for(int i=start;i<end;i++){
				pageList.add(results.get(i,indexReader));
			}
			return pageList;
		}
		for(int i=start;i<=end;i++){
			pageList.add(results.get(i,indexReader));
		}
		return pageList;
	
	}
}
