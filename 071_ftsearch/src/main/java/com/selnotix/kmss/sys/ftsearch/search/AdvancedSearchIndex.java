/*
 * Runs an advanced full-text search and wraps the result in an LksHitList together with the query,
 * config, directory and searcher. The searcher and directory come from the LuceneActions singleton
 * for the given index path. A BooleanQuery is built from string values in the parameters map.
 * First comes the main query from "queryStringSym", then filter clauses for model, category,
 * creator, time and MIME type. Non-admin users also get a required permission clause. The query is
 * then sorted and limited to enough hits to cover the requested page.
 */
package com.selnotix.kmss.sys.ftsearch.search;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksConfigBuilder;
import com.selnotix.kmss.sys.ftsearch.lucene.LuceneActions;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.Version;

public class AdvancedSearchIndex {

	private static final Log logger = LogFactory
			.getLog(AdvancedSearchIndex.class);
	
	public static Directory getIndexDirectory(String indexDir) {
		return LuceneActions.getSingletonInstance().getDirectory(indexDir);
	}

	private static IndexSearcher getIndexSearcher(String indexDir)
			throws Exception {
		return LuceneActions.getSingletonInstance().getSearcher(indexDir);
	}

	public static LksHitList search(Map parameters, String indexDir,
			String lksConfigPath) {
		try {
			LksConfig lksConfig = getLksConfig(lksConfigPath);
			IndexSearcher luceneSearcher = getIndexSearcher(indexDir);
			String luceneQueryString = (String) parameters.get("queryStringSym");
			Query luceneQuery = null;// 获取queryFactory的
			LksQuery lksQuery = new LksQuery();
			BooleanQuery comboQuery = new BooleanQuery();
			// Each "&"-separated part becomes its own MUST clause, e.g. "a & b" requires both;
			// blank parts are skipped, and parts are not trimmed before being tested or passed to
			// the query factory.
			String[] qStr = luceneQueryString.split("&");// 可解析 c=1 & b=1
			// | b=2类型的复合查询
			if (!luceneQueryString.startsWith("*")) {
				for (int i = 0; i < qStr.length; i++) {
					String qS = qStr[i];
					if (!"".equals(qS.trim())) {
						if (qS.startsWith("*")) {// *表示搜索所有创建的文档
							luceneQuery = new MatchAllDocsQuery();
							// 返回所有的查询
							comboQuery.add(luceneQuery, BooleanClause.Occur.MUST);
						} else {
							luceneQuery = lksQuery.getQueryFactory(lksConfig.getElemSearch(), lksConfig, qS, parameters);
								comboQuery.add(luceneQuery,
										BooleanClause.Occur.MUST);	
						}
					}

				}
			} else {
				luceneQuery = new MatchAllDocsQuery();
				comboQuery.add(luceneQuery, BooleanClause.Occur.MUST);
			}
			// modelName and creator accept semicolon-separated alternatives (any may match);
			// category, createTime and mimeType are parsed as one required clause each.
			addShould(comboQuery, parameters, "modelName");
			addMust(comboQuery, parameters, "category");
			addShould(comboQuery, parameters, "creator");
			addMust(comboQuery, parameters, "createTime");
			addMust(comboQuery, parameters, "mimeType");
			// Admins skip the permission clause and see every matching document.
			if(!UserUtil.getKMSSUser().isAdmin()){
				setPermissionQuery(comboQuery, (String) parameters.get("modelName"));
			}
			if(logger.isDebugEnabled()){
				logger.debug("query=="+comboQuery);
			}
			long l = System.currentTimeMillis();
			Sort sort = new Sort();
			// Missing or "score" sorts by score, then createTime descending as a string; "time"
			// sorts by createTime descending only; any other value keeps the default relevance
			// sort.
			if (parameters.get("sortType") == null || "score".equals(parameters.get("sortType"))) {
				SortField[] sortFields = new SortField[] {
		                SortField.FIELD_SCORE, new SortField("createTime", SortField.STRING, true) };
				sort.setSort(sortFields);
			} else if("time".equals(parameters.get("sortType"))) {
				SortField sf = new SortField("createTime", SortField.STRING, true);
				sort.setSort(sf);
			}
			// Makes the searcher compute scores and the maximum score even when sorting by a
			// field.
			luceneSearcher.setDefaultFieldSortScoring(true,
					true);
			int pageno = Integer.parseInt((String)parameters.get("pageno"));
			int rowsize = Integer.parseInt((String)parameters.get("rowsize"));
			// Computed in long so a large page number cannot overflow int, e.g. pageno 2 and
			// rowsize 10 fetch 30 hits. The count is then capped at maxDoc, and kept at least 1
			// even for an empty index.
			long requestedDocs = ((long) pageno + 1) * rowsize;
			int nDocs = (int) Math.min(requestedDocs,
					Math.max(luceneSearcher.maxDoc(), 1));
			TopFieldDocs topFieldDocs = luceneSearcher.search(comboQuery, null,
					nDocs, sort);
			if(logger.isDebugEnabled()){
				logger.debug(
					"searh cost time ==" + (System.currentTimeMillis() - l)
					+ " ms");
			}
			return new LksHitList(topFieldDocs, comboQuery, lksConfig,
					getIndexDirectory(indexDir), luceneSearcher);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses a non-blank value as Lucene query syntax with the parameter name as default field;
	 * the whitespace analyzer only splits on spaces and does not lowercase.
	 */
	private static void addMust(BooleanQuery boolQuery, Map parameters,
			String name) throws Exception {
		String parameter = (String) parameters.get(name);
		if (StringUtil.isNotNull(parameter)) {
			QueryParser qp = new QueryParser(Version.LUCENE_36, name, new WhitespaceAnalyzer(Version.LUCENE_36));
			Query q = qp.parse(parameter);
			boolQuery.add(q, BooleanClause.Occur.MUST);
		}
	}

	/**
	 * "a;b" becomes a nested query of SHOULD clauses added as MUST, so at least one alternative
	 * must match; a value without ";" goes through addMust.
	 */
	private static void addShould(BooleanQuery boolQuery, Map parameters,
			String name) throws Exception {
		String parameter = (String) parameters.get(name);
		if (StringUtil.isNotNull(parameter)) {
			if (parameter.contains(";")) {
				String[] parameterSplit = parameter.split(";");
				BooleanQuery comboQuerys = new BooleanQuery();
				for (int i = 0; i < parameterSplit.length; i++) {
					QueryParser qp = new QueryParser(Version.LUCENE_36, name,
							new WhitespaceAnalyzer(Version.LUCENE_36));
					Query q = qp.parse(parameterSplit[i]);
					comboQuerys.add(q, BooleanClause.Occur.SHOULD);
				}
				boolQuery.add(comboQuerys, BooleanClause.Occur.MUST);
			} else {
				addMust(boolQuery, parameters, name);
			}
		}
	}
	
	private static LksConfig getLksConfig(String lksConfigPath) {
		return LksConfigBuilder.getSingletonInstance().getLksConfig(
				lksConfigPath);
	}		
	
	

	/**
	 * 为Query设置权限
	 */
	private static void setPermissionQuery(BooleanQuery comboQuery,
			String modelName) throws Exception {
		// Nested SHOULD clauses added as one MUST: a document passes if its authPermissions holds
		// "all", any of the user's org ids, or any matching model role.
		BooleanQuery comboIds = new BooleanQuery();
		Query qAll = new TermQuery(new Term("authPermissions",
				"all"));
		comboIds.add(qAll, BooleanClause.Occur.SHOULD);

		List authIds = new ArrayList();
		List authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
				.getAuthOrgIds();
		authIds.addAll(authOrgIds);
		List userModelRole = getUserModelRole(modelName);
		if (userModelRole != null) {
			authIds.addAll(userModelRole);
		}
		for (int i = 0; i < authIds.size(); i++) {
			Query q = new TermQuery(
					new Term("authPermissions", (String) authIds
							.get(i)));
			comboIds.add(q, BooleanClause.Occur.SHOULD);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("permissionQuery==" + comboIds);
		}
		comboQuery.add(comboIds, BooleanClause.Occur.MUST);

	}

	/**
	 * 获取用户模块的角色
	 */
	private static List getUserModelRole(String modelName) throws Exception {
		// Returns null for a blank model name, so only org ids and "all" are used then.
		if (StringUtil.isNull(modelName)) {
			return null;
		}
		List list = new ArrayList();
		// For each semicolon-separated model, keeps only those roles the current user holds as
		// role aliases.
		String[] mn = modelName.split(";");
		for (int i = 0; i < mn.length; i++) {
			List roles = ModelUtil.getModelRolesInMap(mn[i]);
			for (int j = 0; j < roles.size(); j++) {
				if (UserUtil.getKMSSUser().getUserAuthInfo()
						.getAuthRoleAliases().contains(roles.get(j))) {
					list.add(roles.get(j));
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("roles==" + list);
		}
		return list;
	}
}
