/*
 * Supplies wiki documents to portal portlets as JSON. findData turns the orderby, ordertype,
 * categoryId and type request parameters into one HQL query over published latest editions, capped
 * at the first 100 rows. toDataArray then maps each KmsWikiMain to category, image, links, date,
 * author and permission data. findDataWithOutAuth caches the result of findData(request, false) in
 * a KmssCache under the caller's key, and buildCategoryHQL adds one filter per requested category
 * id.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.knowledge.service.spring.KmsPortletServiceAbstract;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.kms.wiki.util.KmsWikiUtil;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONObject;

public class KmsWikiPortletService extends KmsPortletServiceAbstract {

	Log logger = LogFactory.getLog(KmsWikiPortletService.class);

	protected IKmsWikiMainService kmsWikiMainService = null;

	protected IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;

	/**
	 * Matches one sort term: a property path, optionally followed by asc or desc in any letter
	 * case.
	 */
	private static final Pattern ORDER_ITEM = Pattern
			.compile("[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?");

	public void setKmsWikiMainService(IKmsWikiMainService kmsWikiMainService) {
		this.kmsWikiMainService = kmsWikiMainService;
	}

	/**
	 * Returns orderby only when each comma-separated term, trimmed, matches ORDER_ITEM; otherwise
	 * null, which leaves the query without a caller-supplied order.
	 */
	private static String checkOrderBy(String orderby) {
		if (orderby == null) {
			return null;
		}
		for (String item : orderby.split(",")) {
			if (!ORDER_ITEM.matcher(item.trim()).matches()) {
				return null;
			}
		}
		return orderby;
	}


	public void setKmsKnowledgeCategoryService(
			IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
		this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
	}

	/**
	 * Expects every element to be a KmsWikiMain with a category, because the category's name and
	 * id are read with no null check.
	 */
	private JSONArray toDataArray(HttpServletRequest request, List list)
			throws Exception {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			KmsWikiMain kmsWikiMain = (KmsWikiMain) list.get(i);
			// 格式化数据
			JSONObject json = new JSONObject();
			// 分类信息
			json.put("catename", kmsWikiMain.getDocCategory().getFdName());
			json.put("image", KmsWikiUtil.getImgUrl(kmsWikiMain, request));
			json.put(
					"catehref",
					"/kms/wiki/?categoryId="
							+ kmsWikiMain.getDocCategory().getFdId());
			json.put("text", kmsWikiMain.getDocSubject());
			json.put("created", DateUtil.convertDateToString(
					kmsWikiMain.getDocPublishTime(), DateUtil.PATTERN_DATE));
			json.put("href",
					"/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="
							+ kmsWikiMain.getFdId());
			// Uses the linked author's name, or the free-text outer author when no person is
			// linked.
			json.put("creator",
					kmsWikiMain.getDocAuthor() != null ? kmsWikiMain
							.getDocAuthor().getFdName() : kmsWikiMain
							.getOuterAuthor());
			// 权限信息，可阅读、可编辑，当可阅读的对象是所有人的情况时，不给，传到前面也占空间
			if ((kmsWikiMain.getAuthAllReaders()
					.contains(UserUtil.getEveryoneUser()))
					|| (kmsWikiMain.getAuthReaderFlag() != null && kmsWikiMain
							.getAuthReaderFlag() == true)) {
				json.put("authReaderFlag", new Boolean(true));
			} else {
				// Reader ids come first, then editor ids, both from lists2Ids; an id in both lists
				// appears twice because a plain ArrayList is used.
				List<String> authPermissions = new ArrayList<String>();
				authPermissions.addAll(lists2Ids(kmsWikiMain.getAuthAllReaders()));
				authPermissions.addAll(lists2Ids(kmsWikiMain.getAuthAllEditors()));
				json.put("authPermissions", authPermissions);
			}
			jsonArray.add(json);
		}
		return jsonArray;
	}

	protected JSONArray findDataWithOutAuth(String cacheKey,
			HttpServletRequest request) throws Exception {
		// The cache is checked on every call. On a miss, the result without auth is computed and
		// stored under cacheKey, so later calls with the same key get the stored array whatever
		// their other request parameters.
		KmssCache cache = new KmssCache(KmsWikiPortletService.class);
		JSONArray pageList = (JSONArray) cache.get(cacheKey);
		if (pageList == null) {
			pageList = findData(request, false);
			cache.put(cacheKey, pageList);
		}
		return pageList;
	}

	protected JSONArray findData(HttpServletRequest request, boolean isWithAuth)
			throws Exception {
		String orderby = checkOrderBy(request.getParameter("orderby"));
		String ordertype = request.getParameter("ordertype");
		String parentId = request.getParameter("categoryId");
		String type = request.getParameter("type");
		boolean isReserve = false;
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		if (isReserve && orderby != null
				&& !orderby.trim().matches("(?is).*\\s(asc|desc)")) {
			orderby = orderby + " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(0);
		hqlInfo.setRowSize(100);
		// The base filter keeps documents with fdLastEdition 2 and docStatus "30", the status
		// bound as a named parameter.
		String whereBlock = " kmsWikiMain.fdLastEdition = 2 and kmsWikiMain.docStatus =:docStatus" ;
		hqlInfo.setParameter("docStatus", "30");
		String tableName = ModelUtil.getModelTableName(kmsWikiMainService.getModelName());
        if (!StringUtil.isNull(parentId)) {

			// Ids may be separated by commas or semicolons with spaces around them, so "a, b;c"
			// yields a, b and c. Each category's filter is joined with or, and the whole group is
			// joined to the base filter with and.
			String[] ids = parentId.split("\\s*[;,]\\s*");
			String categoryWhere = "";
			for (String id : ids) {
				KmsKnowledgeCategory treeModel = (KmsKnowledgeCategory) kmsKnowledgeCategoryService
						.findByPrimaryKey(id);
				categoryWhere = StringUtil.linkString(categoryWhere, " or ",
						buildCategoryHQL(hqlInfo, treeModel, "kmsWikiMain"));
			}
			if (StringUtil.isNotNull(categoryWhere)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", "("
						+ categoryWhere + ")");
			}
		}
        //推荐
        if("docIsIntroduced".equals(type)){
        	// For the recommended list, the filter requires docIsIntroduced true and the order is
        	// forced to newest published first. This replaces any orderby from the request, as do
        	// the two branches below.
        	whereBlock = StringUtil.linkString(whereBlock, " and ", tableName+".docIsIntroduced=:docIsIntroduced");
        	hqlInfo.setParameter("docIsIntroduced", true);
        	hqlInfo.setOrderBy(tableName+".docPublishTime desc");
        }
        //最新
        else if("docPublishTime".equals(type)){
        	hqlInfo.setOrderBy(tableName+".docPublishTime desc");
        }
        //热门
        else if("docReadCount".equals(type)){
        	hqlInfo.setOrderBy(tableName+".docReadCount desc");
        }
		hqlInfo.setWhereBlock(whereBlock);
		// Page 0 with row size 100 returns at most 100 documents; only the page's list is used.
		List list = kmsWikiMainService.findPage(hqlInfo).getList();
		return toDataArray(request, list);
	}

	protected String buildCategoryHQL(HQLInfo hqlInfo,
			IBaseTreeModel treeModel, String tableName) {
		// A fresh generated suffix keeps parameter names unique, so several categories combined in
		// one query do not overwrite each other's bindings.
		String treeUni = IDGenerator.generateID();
		String whereBlock;
		// With no hierarchy id, only documents whose category id equals this one match. Otherwise
		// a like on hierarchy id plus "%" matches the category and every category under it. It
		// also matches documents listed in the knowledges of any KmsKnowledgeCategory under that
		// prefix.
		if (StringUtil.isNull(treeModel.getFdHierarchyId())) {
			whereBlock = tableName + "." + getParentProperty()
					+ ".fdId=:_treeFdId" + treeUni;
			hqlInfo.setParameter("_treeFdId" + treeUni, treeModel.getFdId());
		} else {
			whereBlock = tableName + "." + getParentProperty()
					+ ".fdHierarchyId like :_treeHierarchyId" + treeUni
					+ " or " + tableName + " in "
					+ "(select elements(knowledgeCategory.knowledges) "
					+ "from KmsKnowledgeCategory knowledgeCategory where "
					+ "knowledgeCategory.fdHierarchyId like :_treeHierarchyId"
					+ treeUni + ")";
			hqlInfo.setParameter("_treeHierarchyId" + treeUni,
					treeModel.getFdHierarchyId() + "%");
		}
		return "(" + whereBlock + ")";
	}

	/**
	 * Names the document property used in the category filter; it is protected, so a subclass can
	 * point it at a different property.
	 */
	protected String getParentProperty() {
		return "docCategory";
	}

}
