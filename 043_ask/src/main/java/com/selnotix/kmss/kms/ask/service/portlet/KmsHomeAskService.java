/*
 * Serves the ask (question and answer) module's portal and home page by turning request parameters
 * into HQL queries over topics, posts, categories and expert records, then packing the rows into
 * JSON objects, arrays or a PageBean. Every public endpoint reads its filters from the
 * RequestContext, builds an HQLInfo, runs it through one of the injected ask services, and maps
 * each row to a JSON object that carries escaped text and context-relative URLs. The four ask
 * services are set through setters before any query runs, while the expert and score services are
 * looked up by bean name on each use. getCount serves statistics from a KmsAskCount data map and
 * rebuilds it through updateAskCount only when that map is empty.
 */
package com.selnotix.kmss.kms.ask.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.constant.KmsAskConstant;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.model.KmsAskConfig;
import com.selnotix.kmss.kms.ask.model.KmsAskCount;
import com.selnotix.kmss.kms.ask.model.KmsAskPre;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.kms.ask.service.IKmsAskPostService;
import com.selnotix.kmss.kms.ask.service.IKmsAskPreService;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.kms.common.annotations.HttpJSONP;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.kms.common.util.KmsAttUrlUtil;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.type.StandardBasicTypes;

/**
 * Extends the shared data bean service and implements KmsAskConstant so the constants declared
 * there can be used without a prefix; the class holds no per-request state, only injected service
 * references.
 */
public class KmsHomeAskService extends KmsBaseDataBeanService implements
		KmsAskConstant {
	/**
	 * Category service used to list child categories, resolve a category by primary key, and walk
	 * parent chains; it stays null until setKmsAskCategoryService is called.
	 */
	private IKmsAskCategoryService kmsAskCategoryService;

	/**
	 * Preview service that backs updateAskPreview and getKmsAskPreviewContent.
	 */
	private IKmsAskPreService kmsAskPreService;

	/**
	 * Topic service that runs most queries here: paged topic lists, the count(*) statistics, and
	 * the duplicate-subject check.
	 */
	private IKmsAskTopicService kmsAskTopicService;

	/**
	 * Post service that is used only to count posts made in the last week.
	 */
	private IKmsAskPostService kmsAskPostService;

	/**
	 * Counts topics whose category hierarchy id contains categoryId as a substring;
	 * getCategoryFilter calls it once for each listed child category.
	 */
	public Object getAmount(String categoryId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :categoryId";
		// The id is wrapped in wildcards, so the id "abc" becomes the pattern "%abc%" and matches
		// any hierarchy id that has "abc" anywhere in it.
		hqlInfo.setParameter("categoryId", new StringBuilder("%").append(categoryId).append("%").toString());
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setSelectBlock("count(*)");
		// A count(*) select yields a single row, so the first element is the count; it is returned
		// untyped as Object.
		return kmsAskTopicService.findValue(hqlInfo).get(0);
	}

	/**
	 * Asks the preview service to update and return the preview content for a category, then
	 * echoes that category id and a "more" flag back to the caller.
	 */
	@HttpJSONP
	public JSON updateAskPreview(RequestContext request) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();

		String fdCategoryId = request.getParameter("fdCategoryId");

		// The category id goes straight to updatePre; a missing parameter reaches it as whatever
		// getParameter returned.
		String content = kmsAskPreService.updatePre(fdCategoryId);
		// "more" defaults to true; when the parameter is given, Boolean.parseBoolean yields true
		// only for "true" in any letter case, so "yes" or "1" become false.
		Boolean more = Boolean.valueOf(true);
		String s_more = request.getParameter("more");
		if (StringUtil.isNotNull(s_more)) {
			more = Boolean.valueOf(Boolean.parseBoolean(s_more));
		}
		jsonObject.put("content", content);
		jsonArray.add(jsonObject);
		// accumulate builds the result
		// {"jsonArray":[{"content":...}],"more":...,"fdCategoryId":...}, with the single content
		// object wrapped in an array.
		json.accumulate("jsonArray", jsonArray);
		json.accumulate("more", more);
		json.accumulate("fdCategoryId", fdCategoryId);
		return json;
	}

	/**
	 * Returns the doc content of the first preview record that findList yields with empty where
	 * and order blocks, or null when there are no preview records at all.
	 */
	public String getKmsAskPreviewContent() throws Exception {
		String content = "";
		List<KmsAskPre> kmsAskPreviewList = kmsAskPreService.findList("", "");
		if (kmsAskPreviewList.size() == 0)
			content = null;
		else {
			content = kmsAskPreviewList.get(0).getDocContent();
		}
		return content;
	}

	/**
	 * Counts every topic; the empty where block and null order leave the count unfiltered.
	 */
	private Long getTotalCount() throws Exception {
		String whereBlock = "";
		Long count = (Long) kmsAskTopicService.findValue("count(*)", whereBlock, null).get(0);
		return count;
	}

	/**
	 * Counts topics that have an introduce time set, running count(*) through findList and taking
	 * the first element as a Long.
	 */
	private Long getIntroCount() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsAskTopic.fdIntroduceTime is not null");
		hqlInfo.setSelectBlock("count(*)");
		return (Long) kmsAskTopicService.findList(hqlInfo).get(0);
	}

	/**
	 * Counts posts whose post time falls in the half-open window [preDate, nowDate), so a post
	 * stamped exactly at nowDate is not counted.
	 */
	private Long getReplyWeekCount() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The window bounds come from DateUtil.getDate with offsets -7 and 0, and are bound as
		// TIMESTAMP so the time part takes part in the comparison.
		Date preDate = DateUtil.getDate(-7);
		Date nowDate = DateUtil.getDate(0);

		hqlInfo.setSelectBlock("count(*)");
		hqlInfo
				.setWhereBlock("kmsAskPost.fdPostTime >=:preDate and kmsAskPost.fdPostTime <:nowDate");
		hqlInfo.setParameter("preDate", preDate, StandardBasicTypes.TIMESTAMP);
		hqlInfo.setParameter("nowDate", nowDate, StandardBasicTypes.TIMESTAMP);

		return (Long) kmsAskPostService.findValue(hqlInfo).get(0);
	}
	/**
	 * Shared weekly topic counter; the caller's whereBlock must use the named parameters :preDate
	 * and :nowDate, because both are always bound here and the query depends on them.
	 */
	private Long getCountByWeek(String whereBlock) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		Date preDate = DateUtil.getDate(-7);
		Date nowDate = DateUtil.getDate(0);

		hqlInfo.setSelectBlock("count(*)");
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("preDate", preDate, StandardBasicTypes.TIMESTAMP);
		hqlInfo.setParameter("nowDate", nowDate, StandardBasicTypes.TIMESTAMP);

		return (Long) kmsAskTopicService.findValue(hqlInfo).get(0);
	}

	/**
	 * Lists ended topics (status 1 or 2), optionally limited to a category subtree, newest first,
	 * as the first page of a JSONP feed.
	 */
	@HttpJSONP
	public JSON getNewestEndAsk(RequestContext request) throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();

		String s_rowsize = request.getParameter("rowsize");
		//默认12条数据
		Integer rowsize = StringUtil.isNotNull(s_rowsize) ? Integer
				.parseInt(s_rowsize) : 12;

		String fdCategoryId = request.getParameter("fdCategoryId");
		String whereBlock = "(kmsAskTopic.fdStatus=2 or kmsAskTopic.fdStatus=1)";
		if (StringUtil.isNotNull(fdCategoryId)) {
			// The category filter is appended only when an id is given, together with its "%id%"
			// parameter, so the named parameter and the where text always appear as a pair.
			whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :fdCategoryId").toString();
			hqlInfo.setParameter("fdCategoryId", new StringBuilder("%").append(fdCategoryId).append("%").toString());
		}
		hqlInfo.setWhereBlock(whereBlock);
		// Topics set to the top sort first by fdSetTopTime, then by end time within the same top
		// time.
		hqlInfo.setOrderBy("kmsAskTopic.fdSetTopTime DESC,kmsAskTopic.fdEndTime DESC");

		hqlInfo.setRowSize(rowsize.intValue());
		// Only page 1 is fetched, and setGetCount(false) asks the service to skip the total-row
		// count.
		hqlInfo.setPageNo(1);
		hqlInfo.setGetCount(false);
		Page page = kmsAskTopicService.findPage(hqlInfo);
		List<KmsAskTopic> list = page.getList();

		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			KmsAskTopic kmsAskTopic = list.get(i);
			jsonObject.put("fdId", kmsAskTopic.getFdId());
			jsonObject.put("docSubject", StringUtil.XMLEscape(kmsAskTopic.getDocSubject()));

			jsonObject.put("categoryName", StringUtil.XMLEscape(kmsAskTopic
					.getFdKmsAskCategory().getFdName()));
			jsonObject.put("status", kmsAskTopic.getFdStatus());
			// The "docCreateTime" key carries the topic's end time formatted as yyyy-MM-dd, not
			// its creation time, so the front end shows when the question ended.
			jsonObject.put("docCreateTime", DateUtil.convertDateToString(kmsAskTopic.getFdEndTime(), "yyyy-MM-dd"));
			jsonObject.put("replyCount", kmsAskTopic.getFdReplyCount());
			jsonObject.put("score", kmsAskTopic.getFdScore());

			// fdId is read again on each pass but comes from the request, not the topic, so every
			// row's docCategoryUrl carries the same caller-supplied fdId, with more=1 and that
			// topic's category id.
			String fdId = request.getParameter("fdId");
			jsonObject
					.put("docCategoryUrl", new StringBuilder(String.valueOf(request
							.getContextPath())).append(
							"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=indexList&more=1&fdId=").append(fdId).append("&fdCategoryId=").append(kmsAskTopic.getFdKmsAskCategory().getFdId()).toString());
			jsonObject
					.put("fdUrl", new StringBuilder(String.valueOf(request
							.getContextPath())).append(
							"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=").append(kmsAskTopic.getFdId()).toString());
			jsonArray.add(jsonObject);
		}
		json.accumulate("newestEndAsks", jsonArray);
		// "more" is true only when the page reports more total rows than rowsize; for example 15
		// rows against a rowsize of 12 gives true.
		json.accumulate("more", Boolean.valueOf(page.getTotalrows() > rowsize
				.intValue()));

		return json;
	}

	/**
	 * Same shape as getNewestEndAsk but selects status 0 topics, sorts by creation time after top
	 * time, and puts the list under "unsolveAsks".
	 */
	@HttpJSONP
	public JSON getUnsolvedAsk(RequestContext request) throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();

		HQLInfo hqlInfo = new HQLInfo();

		String s_rowsize = request.getParameter("rowsize");
		Integer rowsize = StringUtil.isNotNull(s_rowsize) ? Integer
				.parseInt(s_rowsize) : 12;

		String fdCategoryId = request.getParameter("fdCategoryId");
		String whereBlock = "kmsAskTopic.fdStatus=0";
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :fdCategoryId").toString();
			hqlInfo.setParameter("fdCategoryId", new StringBuilder("%").append(fdCategoryId).append("%").toString());
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmsAskTopic.fdSetTopTime DESC,kmsAskTopic.docCreateTime DESC");

		hqlInfo.setRowSize(rowsize.intValue());
		hqlInfo.setPageNo(1);
		hqlInfo.setGetCount(false);

		Page page = kmsAskTopicService.findPage(hqlInfo);
		List<KmsAskTopic> list = page.getList();

		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			KmsAskTopic kmsAskTopic = list.get(i);
			jsonObject.put("fdId", kmsAskTopic.getFdId());
			jsonObject.put("docSubject", StringUtil.XMLEscape(kmsAskTopic.getDocSubject()));

			jsonObject.put("categoryName", StringUtil.XMLEscape(kmsAskTopic
					.getFdKmsAskCategory().getFdName()));
			jsonObject.put("status", kmsAskTopic.getFdStatus());
			jsonObject.put("docCreateTime",
					DateUtil.convertDateToString(kmsAskTopic.getDocCreateTime(),
							"yyyy-MM-dd"));
			jsonObject.put("replyCount", kmsAskTopic.getFdReplyCount());
			jsonObject.put("score", kmsAskTopic.getFdScore());

			String fdId = request.getParameter("fdId");
			// Unlike the other two feeds, this category link carries no "more" parameter.
			jsonObject
					.put("docCategoryUrl", new StringBuilder(String.valueOf(request
							.getContextPath())).append(
							"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=indexList&fdId=").append(fdId).append("&fdCategoryId=").append(kmsAskTopic.getFdKmsAskCategory().getFdId()).toString());
			jsonObject
					.put("fdUrl", new StringBuilder(String.valueOf(request
							.getContextPath())).append(
							"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=").append(kmsAskTopic.getFdId()).toString());
			jsonArray.add(jsonObject);
		}
		json.accumulate("unsolveAsks", jsonArray);
		json.accumulate("more", Boolean.valueOf(page.getTotalrows() > rowsize
				.intValue()));

		return json;
	}

	/**
	 * Lists topics that have an introduce time, with a default of 6 rows instead of 12, sorted by
	 * top time then introduce time, under "introduceAsks".
	 */
	@HttpJSONP
	public JSON getIntroduceAsk(RequestContext request) throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();

		String s_rowsize = request.getParameter("rowsize");
		Integer rowsize = StringUtil.isNotNull(s_rowsize) ? Integer
				.parseInt(s_rowsize) : 6;

		String fdCategoryId = request.getParameter("fdCategoryId");
		String whereBlock = "kmsAskTopic.fdIntroduceTime is not null";
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :fdCategoryId").toString();
			hqlInfo.setParameter("fdCategoryId", new StringBuilder("%").append(fdCategoryId).append("%").toString());
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmsAskTopic.fdSetTopTime DESC,kmsAskTopic.fdIntroduceTime DESC");

		hqlInfo.setRowSize(rowsize.intValue());
		hqlInfo.setPageNo(1);
		hqlInfo.setGetCount(false);

		Page page = kmsAskTopicService.findPage(hqlInfo);
		List<KmsAskTopic> list = page.getList();

		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			KmsAskTopic kmsAskTopic = list.get(i);
			jsonObject.put("fdId", kmsAskTopic.getFdId());
			jsonObject.put("docSubject", StringUtil.XMLEscape(kmsAskTopic.getDocSubject()));

			jsonObject.put("categoryName", StringUtil.XMLEscape(kmsAskTopic
					.getFdKmsAskCategory().getFdName()));
			jsonObject.put("status", kmsAskTopic.getFdStatus());
			// Here "docCreateTime" holds the introduce time, so each of the three feeds fills this
			// key with a different date field.
			jsonObject.put("docCreateTime",
					DateUtil.convertDateToString(
							kmsAskTopic.getFdIntroduceTime(), "yyyy-MM-dd"));
			jsonObject.put("replyCount", kmsAskTopic.getFdReplyCount());
			jsonObject.put("score", kmsAskTopic.getFdScore());

			String fdId = request.getParameter("fdId");
			// The category link in this feed uses more=3.
			jsonObject
					.put("docCategoryUrl", new StringBuilder(String.valueOf(request
							.getContextPath())).append(
							"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=indexList&more=3&fdId=").append(fdId).append("&fdCategoryId=").append(kmsAskTopic.getFdKmsAskCategory().getFdId()).toString());
			jsonObject
					.put("fdUrl", new StringBuilder(String.valueOf(request
							.getContextPath())).append(
							"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=").append(kmsAskTopic.getFdId()).toString());
			jsonArray.add(jsonObject);
		}
		json.accumulate("introduceAsks", jsonArray);
		json.accumulate("more", Boolean.valueOf(page.getTotalrows() > rowsize
				.intValue()));

		return json;
	}


	/**
	 * Returns a bare JSON array of name/id pairs for either the root categories or the direct
	 * children of fdId, ordered by fdOrder and filtered by the category tree permission check.
	 */
	@HttpJSONP
	public JSON getCategoryList(RequestContext request) throws Exception {
		JSONArray jsonArray = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();
		String orderBy = "kmsAskCategory.fdOrder";
		String whereBlock = "";

		String fdId = request.getParameter("fdId");

		// With fdId the query matches direct children by hbmParent id; without it, only categories
		// that have no parent.
		if (StringUtil.isNotNull(fdId)) {

			whereBlock = "kmsAskCategory.hbmParent.fdId = :hbmParentId";
			hqlInfo.setParameter("hbmParentId", fdId);
		} else {
			whereBlock = "kmsAskCategory.hbmParent is null ";
		}

		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setSelectBlock("kmsAskCategory.fdName,kmsAskCategory.fdId");

		// One checker instance is reused for all rows; checkAuth is called for each id before
		// isShowInfo and isShowValue are read, so those flags always describe the row just
		// checked.
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
				"02");
		sysCatetoryTreeAuthCheck.setBaseUrl("");
		sysCatetoryTreeAuthCheck
				.setFilterUrl("/kms/ask/kms_ask_category/kmsAskCategory.do");

		List<Object[]> list = kmsAskCategoryService.findValue(hqlInfo);

		for (int i = 0; i < list.size(); i++) {
			// The select block lists fdName before fdId, so index 1 is the category id and index 0
			// its name.
			sysCatetoryTreeAuthCheck.checkAuth(list.get(i)[1]
					.toString());
			// A category is returned only when both flags are true; if either is false it is
			// silently dropped.
			if ((sysCatetoryTreeAuthCheck.isShowInfo())
					&& (sysCatetoryTreeAuthCheck.isShowValue())) {
				JSONObject jsonObject = new JSONObject();
				Object[] obj = list.get(i);
				jsonObject.put("fdName", obj[0]);
				jsonObject.put("fdId", obj[1]);
				jsonArray.add(jsonObject);
			}
		}

		return jsonArray;
	}

	/**
	 * Paged topic search that combines a block selector, a category subtree, a group id and an
	 * order direction, and returns a PageBean whose item list holds the JSON rows.
	 */
	@HttpJSONP
	public JSON findAskList(RequestContext request) throws Exception {
		String templateId = request.getParameter("fdCategoryId");
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String ordertype = request.getParameter("ordertype");
		String s_block = request.getParameter("s_block");
		HQLInfo hqlInfo = new HQLInfo();
		boolean isReserve = false;

		String orderby = "kmsAskTopic.fdSetTopTime DESC,kmsAskTopic.fdPostTime DESC";
		String whereBlock = "1=1";
		// s_block picks the filter: solvingAsk gives status 0, solvedAsk gives status 1 or 2
		// ordered by end time, scoreAsk gives a score at or above the configured top score ordered
		// by score, introAsk gives introduced topics only, and allAsk adds nothing.
		if ((s_block != null) && (s_block.length() > 0)) {
			if (s_block.equals("solvingAsk")) {
				whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmsAskTopic.fdStatus=0").toString();
			} else if (s_block.equals("solvedAsk")) {
				whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and (kmsAskTopic.fdStatus=2 or kmsAskTopic.fdStatus=1)").toString();
				orderby = "kmsAskTopic.fdEndTime";
			} else if (s_block.equals("scoreAsk")) {
				orderby = "kmsAskTopic.fdScore";
				// The threshold comes from a new KmsAskConfig and is concatenated into the HQL
				// text as a literal rather than bound as a parameter.
				whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmsAskTopic.fdScore >= ").append(new KmsAskConfig().getFdTopScore()).toString();
			} else if (s_block.equals("introAsk")) {
				whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmsAskTopic.fdIntroduceTime is not null").toString();
			} else if (s_block.equals("allAsk")) {
			} else
				whereBlock = "1=1";
		}
		if (StringUtil.isNotNull(templateId)) {
			// The category id is bound as "%id%" under the parameter name fdHierarchyId, matching
			// it as a substring of the category hierarchy id.
			whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :fdHierarchyId").toString();
			hqlInfo.setParameter("fdHierarchyId", new StringBuilder("%").append(templateId).append("%").toString());
		}
		String fdGroupId = request.getParameter("fdGroupId");
		if (StringUtil.isNotNull(fdGroupId)) {
			whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmsAskTopic.fdGroupId = :fdGroupId").toString();
			hqlInfo.setParameter("fdGroupId", fdGroupId);
		}
		// Only "down", in any letter case, sets descending order; any other value or none leaves
		// the order as chosen above.
		if ((ordertype != null) && (ordertype.equalsIgnoreCase("down"))) {
			isReserve = true;
		}

		// pageno starts at 0 when missing and rowsize at 10; both are parsed with
		// Integer.parseInt, so non-numeric input throws.
		int pageno = 0;
		int rowsize = 10;
		if ((s_pageno != null) && (s_pageno.length() > 0)) {
			pageno = Integer.parseInt(s_pageno);
		}
		if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		if (isReserve) {
			orderby = new StringBuilder(String.valueOf(orderby)).append(" desc").toString();
		}
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(whereBlock);

		Page page = kmsAskTopicService.findPage(hqlInfo);
		// The paging list size of 6 is set on the Page after the query runs, so it affects only
		// the paging data that PageBean reads from the page.
		page.setPagingListSize(6);
		List<KmsAskTopic> askList = page.getList();
		Iterator<KmsAskTopic> iterator = askList.iterator();

		JSONArray itemList = new JSONArray();
		while (iterator.hasNext()) {
			KmsAskTopic kmsAskTopic = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdId", kmsAskTopic.getFdId());
			dataObject.put("fdScore", kmsAskTopic.getFdScore());
			dataObject.put("fdCategoryNames", StringUtil.XMLEscape(kmsAskTopic
					.getFdKmsAskCategory().getFdName()));
			dataObject.put("docSubject", StringUtil.XMLEscape(kmsAskTopic.getDocSubject()));
			dataObject.put("fdReplyCount", kmsAskTopic.getFdReplyCount());
			dataObject.put("fdStatus", kmsAskTopic.getFdStatus());
			dataObject
					.put("fdUrl", new StringBuilder(String.valueOf(request
							.getContextPath())).append(
							"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=").append(kmsAskTopic.getFdId()).toString());
			dataObject.put("docCreateTime",
					DateUtil.convertDateToString(kmsAskTopic.getDocCreateTime(),
							"yyyy-MM-dd"));

			itemList.add(dataObject);
		}
		// PageBean takes its paging data from the Page, and the JSON items replace the raw topic
		// list.
		PageBean pageBean = new PageBean(page);
		pageBean.setItemList(itemList);

		return pageBean;
	}

	/**
	 * Returns up to three experts ordered by ask reply count, each with a photo URL, expert-area
	 * names, and a link to the expert's page; it yields an empty "perOfAsks" array when the
	 * /kms/expert plugin is absent.
	 */
	@HttpJSONP
	public JSON getPeopleOfAsk(RequestContext request) throws Exception {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		if (PluginUtil.isExist("/kms/expert")) {
			HQLInfo hqlInfo = new HQLInfo();
			String templateId = request.getParameter("fdCategoryId");
			String whereBlock = "kmsCommunityckoPerScoreSum.fdIsExpert is true";
			// With a category, experts are first narrowed to those whose expert area names this
			// module and category, and each expert id is then mapped to its person id so it can be
			// matched against the scorer.
			if (StringUtil.isNotNull(templateId)) {
				HQLInfo areaInfo = new HQLInfo();
				areaInfo.setSelectBlock("kmsExpertArea.fdExpertId");
				areaInfo
						.setWhereBlock("kmsExpertArea.fdModelName = :fdModel and kmsExpertArea.fdCategoryId = :fdCategoryId");
				areaInfo.setParameter("fdModel", "com.selnotix.kmss.kms.ask");
				areaInfo.setParameter("fdCategoryId", templateId);
				List<String> expertList = getKmsExpertAreaServiceImp().findList(
						areaInfo);
				List<String> strList = new ArrayList<String>();
				if (expertList.size() > 0) {
					for (String fdExpertId : expertList) {
						List<String> list = getKmsExpertInfoService().findValue(
								"kmsExpertInfo.fdPerson.fdId",
								new StringBuilder("kmsExpertInfo.fdId='")
										.append(fdExpertId).append("'")
										.toString(), null);
						// Each expert info id is expected to resolve to at least one person id;
						// the first one found is taken.
						strList.add(list.get(0));
					}
				}
				if (strList.size() > 0) {
					whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and kmsCommunityckoPerScoreSum.fdScorer.fdId in (:strList)").toString();
					hqlInfo.setParameter("strList", strList);
				} else {
					// When no expert matches the category, "1=2" forces an empty result instead of
					// dropping the filter, which would list all experts.
					whereBlock = new StringBuilder(String.valueOf(whereBlock)).append(" and 1=2").toString();
				}
			}
			// Only three rows are requested, with no page number set and the total count skipped.
			hqlInfo.setRowSize(3);
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo
					.setSelectBlock("kmsCommunityckoPerScoreSum,kmsCommunityckoPerScoreSum.fdScorer");
			hqlInfo.setGetCount(false);
			hqlInfo
					.setOrderBy("kmsCommunityckoPerScoreSum.fdAskReplyNum desc");
			Page page = getKmsCommunityckoPerScoreSumImp().findPage(hqlInfo);

			List list = page.getList();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				// Each row is an Object[] in select-block order: the score-sum entity at index 0
				// and its scorer organisation element at index 1.
				Object[] obj = (Object[]) list.get(i);
				Object kmsCommunityckoPerScoreSum = obj[0];
				jsonObject.put("fdId", PropertyUtils.getProperty(kmsCommunityckoPerScoreSum, "fdId"));
				// A null reply count is reported as 0; note that getProperty is called twice for
				// the same value.
				jsonObject.put("num", PropertyUtils.getProperty(
						kmsCommunityckoPerScoreSum, "fdAskReplyNum") == null ? Integer
						.valueOf(0)
						: PropertyUtils.getProperty(kmsCommunityckoPerScoreSum,
								"fdAskReplyNum"));
				jsonObject.put("fdName", PropertyUtils.getProperty(kmsCommunityckoPerScoreSum, "fdName"));

				// The scorer's id is the person id used for the area names, the photo URL, the
				// expert info id, and the self check below.
				String fdPersonId = ((SysOrgElement) obj[1]).getFdId();
				jsonObject.put("categoryName",
						StringUtil.XMLEscape(this.getExpertAreaName(fdPersonId)));

				String fdExpert = request.getParameter("expert");
				String imgUrl = new StringBuilder(String.valueOf(request
						.getContextPath())).append(
						KmsAttUrlUtil.getAttUrl(fdPersonId, fdExpert))
						.toString();
				jsonObject.put("imgUrl", imgUrl);
				// getExpertInfoId runs its query here and again for fdUrl, costing two lookups per
				// row, and yields "" when the person has no expert record.
				jsonObject.put("fdExpertId", this.getExpertInfoId(fdPersonId));
				jsonObject
						.put("fdUrl", new StringBuilder(String.valueOf(request
								.getContextPath())).append(
								"/kms/expert/kms_expert_info/"
										+ "kmsExpertInfo.do?"
										+ "method=view&fdExpertId=").append(this.getExpertInfoId(fdPersonId)).append("&expert=true").append("&fdPersonId=").append(fdPersonId).toString());

				// flag is false only when the listed expert is the current user, so the front end
				// can tell the current user's own entry apart.
				Boolean flag = Boolean.valueOf(!UserUtil.getUser().getFdId().equals(fdPersonId));
				jsonObject.put("flag", flag);
				jsonArray.add(jsonObject);
			}
		}
		json.accumulate("perOfAsks", jsonArray);
		return json;
	}

	/**
	 * Returns the expert info ids for a person; the person id is concatenated into the HQL string
	 * rather than bound as a parameter.
	 */
	private List<String> getExpertInfoIdList(String fdPersonId)
			throws Exception {
		return getKmsExpertInfoService().findValue("kmsExpertInfo.fdId",
				new StringBuilder("kmsExpertInfo.fdPerson.fdId='").append(fdPersonId).append("'").toString(), null);
	}

	/**
	 * Same lookup as getExpertInfoIdList but with a bound parameter; it returns the first id, or
	 * "" when there is none.
	 */
	private String getExpertInfoId(String fdPersonId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmsExpertInfo.fdId");
		hqlInfo.setWhereBlock("kmsExpertInfo.fdPerson.fdId=:fdPersonId");
		hqlInfo.setParameter("fdPersonId", fdPersonId);
		List expertList = getKmsExpertInfoService().findValue(hqlInfo);
		String fdId = "";
		if (expertList.size() > 0) {
			fdId = (String) expertList.get(0);
		}
		return fdId;
	}

	/**
	 * Joins the ask-module expert-area category names of the person's first expert record with
	 * ";"; it returns "" when the person has no expert record or no areas.
	 */
	private String getExpertAreaName(String fdPersonId) throws Exception {
		String fdCategoryNames = "";
		List<String> kmsExpertInfoId = getExpertInfoIdList(fdPersonId);
		if (kmsExpertInfoId.size() > 0) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo
					.setWhereBlock("kmsExpertArea.fdExpertId = :fdExpertId and kmsExpertArea.fdModelName = :fdModel");
			hqlInfo.setParameter("fdExpertId", kmsExpertInfoId.get(0));
			hqlInfo.setParameter("fdModel", "com.selnotix.kmss.kms.ask");

			List<IBaseModel> list = getKmsExpertAreaServiceImp().findList(hqlInfo);
			for (int j = 0; j < list.size(); j++) {
				// The first entry starts the string and each later one appends ";" and its name,
				// so the areas A, B and C give "A;B;C".
				fdCategoryNames = j == 0 ? (String) PropertyUtils
						.getProperty(list.get(0), "fdCategoryName")
						: new StringBuilder(String.valueOf(fdCategoryNames)).append(";").append(PropertyUtils.getProperty(list.get(j), "fdCategoryName")).toString();
			}
			return fdCategoryNames;
		}
		return fdCategoryNames;
	}

	/**
	 * Lists the root categories, or the direct children of fdCategoryId, each with its topic count
	 * and a link to the topic index filtered by that category.
	 */
	@HttpJSONP
	public JSON getCategoryFilter(RequestContext request) throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();
		String templateId = request.getParameter("fdCategoryId");
		String orderBy = "kmsAskCategory.fdOrder,kmsAskCategory.fdName,kmsAskCategory.fdId";
		String whereBlock = "";

		if (StringUtil.isNotNull(templateId)) {
			whereBlock = "kmsAskCategory.hbmParent.fdId = :fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", templateId);
		} else {
			whereBlock = "kmsAskCategory.hbmParent is null ";
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setGetCount(false);
		hqlInfo
				.setSelectBlock("kmsAskCategory.fdName,kmsAskCategory.fdId");

		List<Object[]> list = kmsAskCategoryService.findValue(hqlInfo);
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			Object[] obj = list.get(i);
			jsonObject.put("fdName", obj[0]);
			jsonObject.put("fdId", obj[1]);
			// getAmount issues one count query per category, so a parent with n children costs n
			// extra queries.
			jsonObject.put("count", getAmount(String.valueOf(obj[1])));
			jsonObject
					.put("fdUrl", new StringBuilder(String.valueOf(request
							.getContextPath())).append(
							"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=indexList&fdCategoryId=").append(obj[1]).toString());
			jsonArray.add(jsonObject);
		}

		json.accumulate("categoryFilters", jsonArray);

		return json;
	}

	/**
	 * Builds breadcrumb data from the root category down to the given category; a missing id, or
	 * one the service does not find, yields an empty "sPath".
	 */
	@HttpJSONP
	public JSON getSPath(RequestContext request) throws Exception {
		String templateId = request.getParameter("fdCategoryId");
		JSONArray jsonArray = new JSONArray();
		KmsAskCategory kmsAskCategory;
		if (StringUtil.isNull(templateId))
			kmsAskCategory = null;
		else {
			kmsAskCategory = (KmsAskCategory) kmsAskCategoryService
					.findByPrimaryKey(templateId);
		}

		JSONObject json = new JSONObject();

		List<KmsAskCategory> list = new ArrayList<KmsAskCategory>();

		// The loop climbs fdParent links from the given category to the root, collecting the
		// categories leaf first.
		while (kmsAskCategory != null) {
			list.add(kmsAskCategory);
			kmsAskCategory = (KmsAskCategory) kmsAskCategory.getFdParent();
		}

		// Reading the list backwards puts the root first: for C under B under A, the list [C, B,
		// A] becomes the output A, B, C.
		for (int i = list.size() - 1; i >= 0; i--) {
			JSONObject jsonObject = new JSONObject();
			String fdId = list.get(i).getFdId();

			jsonObject.put("fdName", list.get(i).getFdName());
			jsonObject
					.put("fdUrl", new StringBuilder(String.valueOf(request
							.getContextPath())).append(
							"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=indexList&fdCategoryId=").append(fdId).toString());

			jsonArray.add(jsonObject);
		}

		json.accumulate("sPath", jsonArray);
		return json;
	}

	/**
	 * Returns a bare array of category names from the given category up to the root, leaf first
	 * and without reversal, unlike getSPath; it is empty when the id is missing or not found.
	 */
	@HttpJSONP
	public JSON getCategoryNamePath(RequestContext request) throws Exception {
		String fdCategoryId = request.getParameter("fdCategoryId");
		JSONArray jsonArray = new JSONArray();
		if (StringUtil.isNotNull(fdCategoryId)) {
			KmsAskCategory kmsAskCategory = (KmsAskCategory) kmsAskCategoryService
					.findByPrimaryKey(fdCategoryId);
			if (kmsAskCategory != null) {
				String kmsAskCategoryName = kmsAskCategory.getFdName();
				jsonArray.add(kmsAskCategoryName);
				// Parents are followed until fdParent is null, so the array length equals the
				// depth of the category.
				while (kmsAskCategory.getFdParent() != null) {
					kmsAskCategory = (KmsAskCategory) kmsAskCategory
							.getFdParent();
					kmsAskCategoryName = kmsAskCategory.getFdName();
					jsonArray.add(kmsAskCategoryName);
				}
				return jsonArray;
			}
		}
		return jsonArray;
	}

	/**
	 * Recomputes every statistic (topics posted, posts, topics ended and topics introduced in the
	 * last week, introduced total, overall total, and topics created in the last day), stores them
	 * as strings on a new KmsAskCount, and saves it.
	 */
	public KmsAskCount updateAskCount() throws Exception {
		Long askWeek = getCountByWeek("kmsAskTopic.fdPostTime >=:preDate and kmsAskTopic.fdPostTime <:nowDate");
		Long replyWeek = getReplyWeekCount();
		Long endWeek = getCountByWeek("kmsAskTopic.fdEndTime >=:preDate and kmsAskTopic.fdEndTime <:nowDate");
		Long introduceWeek = getCountByWeek("kmsAskTopic.fdIntroduceTime >=:preDate and kmsAskTopic.fdIntroduceTime <:nowDate");

		Long introTotalCount = getIntroCount();
		KmsAskCount kmsAskCount = new KmsAskCount();
		kmsAskCount.setAskWeek(askWeek.toString());
		kmsAskCount.setEndWeek(endWeek.toString());
		kmsAskCount.setIntroduceWeek(introduceWeek.toString());
		kmsAskCount.setIntroTotalCount(introTotalCount.toString());
		kmsAskCount.setReplyWeek(replyWeek.toString());
		kmsAskCount.setTotalCount(getTotalCount().toString());
		kmsAskCount.setUpdateTodayCount(getUpdateTodayCount().toString());
		// save persists the figures into the KmsAskCount data store, which getCount reads first
		// before deciding whether to recompute.
		kmsAskCount.save();

		return kmsAskCount;
	}

	/**
	 * Counts topics created in the window [getDate(-1), getDate(0)), running count(*) through
	 * findList and casting the first element to Long.
	 */
	protected Long getUpdateTodayCount() throws Exception {
		Date preDate = DateUtil.getDate(-1);
		Date nowDate = DateUtil.getDate(0);
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("count(*)");
		hql
				.setWhereBlock("kmsAskTopic.docCreateTime >=:preDate and kmsAskTopic.docCreateTime <:nowDate");
		hql.setParameter("preDate", preDate, StandardBasicTypes.TIMESTAMP);
		hql.setParameter("nowDate", nowDate, StandardBasicTypes.TIMESTAMP);
		return (Long) kmsAskTopicService.findList(hql).get(0);
	}

	/**
	 * Serves the saved statistics map as JSON and rebuilds it only when the map is empty, so later
	 * calls reuse the stored figures instead of running the seven count queries again.
	 */
	public JSON getCount(RequestContext request) throws Exception {
		JSONObject jsonObject = new JSONObject();
		KmsAskCount kmsAskCount = new KmsAskCount();
		Map map = new HashMap();
		// The HashMap created just above is replaced at once by the stored data map.
		map = kmsAskCount.getDataMap();
		if (map.isEmpty()) {
			// An empty map means no statistics are stored yet, so updateAskCount computes and
			// saves them before the map is read again.
			kmsAskCount = updateAskCount();
			map = kmsAskCount.getDataMap();
		}
		jsonObject = JSONObject.fromObject(map);
		return jsonObject;
	}

	/**
	 * 检查标题是否已经存在
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@HttpJSONP
	public JSON checkDocSubject(RequestContext request) throws Exception {
		// When s_subject is missing or empty, the returned object has no "flag" key at all, so
		// callers must treat a missing flag as distinct from false.
		String docSubject = request.getParameter("s_subject");
		JSONObject jsonObject = new JSONObject();
		if (StringUtil.isNotNull(docSubject)) {
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "kmsAskTopic.docSubject = :docSubject";
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("docSubject", docSubject);
			// The match is exact equality on docSubject, so a subject that differs only in spacing
			// or letter case is reported as not existing.
			List list = kmsAskTopicService.findList(hqlInfo);
			if (list.size() > 0) {
				jsonObject.accumulate("flag", true);
			} else {
				jsonObject.accumulate("flag", false);
			}
		}
		return jsonObject;
	}

	/**
	 * Setter injection for the preview service; this setter and the three that follow must run
	 * before any endpoint uses the fields.
	 */
	public void setKmsAskPreService(IKmsAskPreService kmsAskPreService) {
		this.kmsAskPreService = kmsAskPreService;
	}

	public void setKmsAskCategoryService(
			IKmsAskCategoryService kmsAskCategoryService) {
		this.kmsAskCategoryService = kmsAskCategoryService;
	}

	public void setKmsAskTopicService(IKmsAskTopicService kmsAskTopicService) {
		this.kmsAskTopicService = kmsAskTopicService;
	}

	public void setKmsAskPostService(IKmsAskPostService kmsAskPostService) {
		this.kmsAskPostService = kmsAskPostService;
	}

	/**
	 * Looks the expert info service up by bean name on every call; all three bean lookups here
	 * have no injected field, so each use goes through SpringBeanUtil.
	 */
	public IBaseService getKmsExpertInfoService() {
		return ((IBaseService) SpringBeanUtil.getBean("kmsExpertInfoService"));
	}

	protected IBaseService getKmsCommunityckoPerScoreSumImp() {
		return ((IBaseService) SpringBeanUtil
				.getBean("kmsCommunityckoPerScoreSumService"));
	}

	protected IBaseService getKmsExpertAreaServiceImp() {
		return ((IBaseService) SpringBeanUtil.getBean("kmsExpertAreaService"));
	}
}
