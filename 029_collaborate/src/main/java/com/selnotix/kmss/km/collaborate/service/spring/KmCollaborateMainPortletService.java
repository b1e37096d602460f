/*
 * Feeds a portal portlet with lists of collaboration documents, each turned into a map of display
 * fields. getDataList chooses between two query builders by the owner parameter: one pages over
 * published main documents, the other over the current user's partner records, narrowed by
 * pageType. Both builders add optional category and time-scope filters, fetch page 1 with the
 * requested row size and no total count, then hand the rows to getMapList. getMapList turns each
 * row into a map holding subject, date, category, creator and link. When a row's category or
 * creator association is null, getFieldList reads those values with native SQL through the main
 * service's Hibernate session.
 */
package com.selnotix.kmss.km.collaborate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateCategory;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaboratePartnerInfoService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmCollaborateMainPortletService implements  IXMLDataBean  {

	/**
	 * Injected through its setter; it pages published documents and lends its DAO session to
	 * getFieldList.
	 */
	protected IKmCollaborateMainService kmCollaborateMainService;
	
	/**
	 * Injected through its setter; it pages the current user's partner records.
	 */
	protected IKmCollaboratePartnerInfoService kmCollaboratePartnerInfoService;
	
	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Any owner value other than "all" selects the personal list, and the chosen builder's list is
	 * returned unchanged.
	 */
	public List getDataList(RequestContext requestInfo) throws Exception {
		String owner = requestInfo.getParameter("owner");
		if (owner.equals("all"))
			return getAllCollaborateDataList(requestInfo);
		else {
			return getMyCollaborateDataList(requestInfo);
		}
	}

	private List getAllCollaborateDataList(RequestContext requestInfo)
			throws Exception {
		String para = requestInfo.getParameter("rowsize");
		// Row size defaults to 10 when rowsize is empty; a non-numeric value makes parseInt throw
		// NumberFormatException.
		int rowsize = 10;
		String whereBlock = "1=1 and kmCollaborateMain.docStatus=:docStatus";
		HQLInfo hqlInfo = new HQLInfo();
		// 只取已发布的文档
		hqlInfo.setParameter("docStatus", "30");
		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmCollaborateMain.fdCategory.fdId=:fdCategoryId");
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		}
		String scope = requestInfo.getParameter("scope");
		// An empty scope or "no" means no time limit; any other value becomes a start date from
		// PortletTimeUtil, and only documents created after that date pass.
		if (StringUtil.isNotNull(scope) && (!scope.equals("no"))) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmCollaborateMain.docCreateTime > :fdStartTime");
			hqlInfo.setParameter("fdStartTime", PortletTimeUtil.getDateByScope(scope));
		}

		hqlInfo.setDistinctType(1);
		// Every row already has status "30", so in effect the newest created document comes first.
		hqlInfo.setOrderBy("kmCollaborateMain.docStatus desc,kmCollaborateMain.docCreateTime desc");
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(whereBlock.toString());

		// Only page 1 is fetched and no total is counted, so the portlet gets at most one page of
		// rows.
		hqlInfo.setGetCount(false);
		List rtnList = this.kmCollaborateMainService.findPage(hqlInfo)
				.getList();
		logger.debug("rtnList.size()=" + rtnList.size());
		// An empty type tells getMapList that the rows are main documents themselves.
		return getMapList(rtnList, "", requestInfo);
	}

	private List getMyCollaborateDataList(RequestContext requestInfo)
			throws Exception {
		String para = requestInfo.getParameter("rowsize");
		String pageType = requestInfo.getParameter("pageType");
		HQLInfo hqlInfo = new HQLInfo();

		// sqlWhere is never assigned again, so each concatenation of it below adds an empty
		// string.
		String sqlWhere = "";
		int rowsize = 10;
		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}
		// Rows are partner records but are sorted by their main document's creation time, newest
		// first.
		hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdCommunicationMain.docCreateTime desc");

		// myDoc covers documents the user created, myJoin documents the user joined but did not
		// create, myFollow documents the user follows. Other pageType values list all of the
		// user's own partner records, drafts only for their creator.
		if ("myDoc".equals(pageType)) {
			hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdPerson=:person and kmCollaboratePartnerInfo.fdCommunicationMain.docCreator=kmCollaboratePartnerInfo.fdPerson "
					+ sqlWhere);
			hqlInfo.setParameter("person", UserUtil.getUser());

		} else if ("myJoin".equals(pageType)) {
			// 草稿只在创建者本人时显示
			hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdPerson=:person  and kmCollaboratePartnerInfo.fdCommunicationMain.docCreator <> kmCollaboratePartnerInfo.fdPerson "
					+ sqlWhere
					+ " and (kmCollaboratePartnerInfo.fdCommunicationMain.docStatus !=:status or (kmCollaboratePartnerInfo.fdCommunicationMain.docStatus =:status1 and kmCollaboratePartnerInfo.fdCommunicationMain.docCreator.fdId =:fdId))");
			// Both status parameters are "10", the draft status, and fdId is the current user's
			// id, so a draft can pass only through the creator test.
			hqlInfo.setParameter("person", UserUtil.getUser());
			hqlInfo.setParameter("status",
					"10");
			hqlInfo.setParameter("status1",
					"10");
			hqlInfo.setParameter("fdId", UserUtil.getUser().getFdId());
		} else if ("myFollow".equals(pageType)) {
			hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdPerson=:person and kmCollaboratePartnerInfo.fdIsFollow=1"
					+ sqlWhere);
			hqlInfo.setParameter("person", UserUtil.getUser());
		} else {
			// A record passes if its document is not a draft or the user created it; for example,
			// another user's draft with status "10" is dropped, while the user's own draft stays.
			hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdPerson=:person"
					+ sqlWhere
					+ " and (kmCollaboratePartnerInfo.fdCommunicationMain.docStatus !=:status or kmCollaboratePartnerInfo.fdCommunicationMain.docCreator=kmCollaboratePartnerInfo.fdPerson)");
			hqlInfo.setParameter("person", UserUtil.getUser());
			hqlInfo.setParameter("status", "10");
		}

		// The category and scope filters below are joined onto whichever block the pageType branch
		// set, so they apply in all four cases.
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		if (StringUtil.isNotNull(fdCategoryId)) {
			String whereBlock = StringUtil
					.linkString(hqlInfo.getWhereBlock(), " and ",
							"kmCollaboratePartnerInfo.fdCommunicationMain.fdCategory.fdId=:fdCategoryId");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		}
		String scope = requestInfo.getParameter("scope");
		if (StringUtil.isNotNull(scope) && (!scope.equals("no"))) {
			String block = hqlInfo.getWhereBlock();
			hqlInfo
					.setWhereBlock(StringUtil.linkString(block, " and ",
							"kmCollaboratePartnerInfo.fdCommunicationMain.docCreateTime > :fdStartTime"));
			hqlInfo.setParameter("fdStartTime", PortletTimeUtil.getDateByScope(scope));
		}
		hqlInfo.setDistinctType(1);
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setGetCount(false);
		List rtnList = this.kmCollaboratePartnerInfoService
				.findPage(hqlInfo).getList();
		logger.debug("rtnList.size()=" + rtnList.size());
		// "my" tells getMapList to unwrap each partner record to its main document.
		return getMapList(rtnList, "my", requestInfo);
	}

	/**
	 * Rewrites rtnList in place, replacing each row with a map of text, created, catename,
	 * catehref, creator and href, and returns the same list. Rows must be partner records when
	 * type is "my" and main documents otherwise.
	 */
	private List getMapList(List rtnList, String type,
			RequestContext requestInfo) throws Exception {
		for (int i = 0; i < rtnList.size(); ++i) {
			KmCollaborateMain kmCollaborateMain = null;
			if (type.equals("my")) {
				kmCollaborateMain = ((KmCollaboratePartnerInfo) rtnList.get(i))
						.getFdCommunicationMain();
			} else {
				kmCollaborateMain = (KmCollaborateMain) rtnList.get(i);
			}
			Map map = new HashMap();
			StringBuffer text = new StringBuffer();
			text.append(kmCollaborateMain.getDocSubject());
			map.put("text", text.toString());
			
			// The creation time is formatted as a date in the request's locale.
			map.put("created", DateUtil.convertDateToString(kmCollaborateMain.getDocCreateTime(),
					"date", requestInfo.getLocale()));

			// 分类未加载时直接从数据库读取
			KmCollaborateCategory category = kmCollaborateMain.getFdCategory();
			// When the category association is null, its id is read from the main table and its
			// name from the category table; an empty result at either step throws, which aborts
			// the whole list.
			if(category==null){
				List categoryIdList = getFieldList("fd_category_id", 
					"Km_Collaborate_Main", "fd_id ='" + kmCollaborateMain.getFdId() + "' ");
				if(categoryIdList.size()>0 ){
					String fdCategoryId = categoryIdList.get(0).toString();
					List categoryNameList = getFieldList("fd_name", 
							"km_collaborate_category", "fd_id ='" + fdCategoryId + "' ");
					if(categoryNameList.size()>0) {
						String fdCategoryName = categoryNameList.get(0).toString();
						// Only id and name are set, which are the two fields used below for
						// catename and catehref.
						category = new KmCollaborateCategory();
						category.setFdId(fdCategoryId);
						category.setFdName(fdCategoryName);
					}else
						throw new Exception("类别为" + fdCategoryId + "，获取获取不到分类名称");
				}else throw new Exception("主文档为" + kmCollaborateMain.getFdId() + "，获取获取不到分类");
			}
			
			map.put("catename",category.getFdName());
			// The link filters the module's list view by category id; for example, id "c1" gives
			// "/km/collaborate/#cri.q=fdCategory:c1".
			map.put("catehref", "/km/collaborate/#cri.q=fdCategory:"
					+ category.getFdId());

			// 创建者未加载时直接从数据库读取
			SysOrgElement docCreator  = kmCollaborateMain.getDocCreator();
			// The creator gets the same fallback: the id comes from the main table and the name
			// from sys_org_element, throwing if either is missing. Only the name is set, because
			// only the creator entry uses it.
			if(docCreator == null){
				List creatorIdList = getFieldList("doc_creator_id", 
						"Km_Collaborate_Main", "fd_id ='" + kmCollaborateMain.getFdId() + "' ");
				if(creatorIdList.size()>0 ){
					String docCreatorId = creatorIdList.get(0).toString();
					List docCreatorNameList = getFieldList("fd_name", 
							"sys_org_element", "fd_id ='" + docCreatorId + "' ");
					if(docCreatorNameList.size()>0){
						String docCreatorName = docCreatorNameList.get(0).toString();
						docCreator = new SysOrgElement();
						docCreator.setFdName(docCreatorName);
					}else throw new Exception("创建者" + docCreatorId + "，获取获取不到创建者名称");
				}else throw new Exception("主文档获取不到" + kmCollaborateMain.getFdId() + "，创建者id");
			}
				
			map.put("creator", docCreator.getFdName());

			StringBuffer sb = new StringBuffer();

			// Status "10" links to viewDefault and any other status links to view; for example, a
			// status "30" document with id "abc" gets "...method=view&fdId=abc".
			if (kmCollaborateMain.getDocStatus().equals("10"))
				sb.append("/km/collaborate/km_collaborate_main/kmCollaborateMain.do?method=viewDefault");
			else
				sb.append("/km/collaborate/km_collaborate_main/kmCollaborateMain.do?method=view");
			sb.append("&fdId=" + kmCollaborateMain.getFdId());

			map.put("href", sb.toString());
			// Replacing elements by index leaves the size unchanged, so the loop still reaches
			// every row.
			rtnList.set(i, map);
		}

		return rtnList;
	}
	
	/**
	 * Builds native SQL of the form "select a.<field> from <table> a where a.<condition>", so
	 * condition must start with a column name for the prefix to qualify. For example, fd_name,
	 * sys_org_element and "fd_id ='x' " give "select a.fd_name from sys_org_element a where
	 * a.fd_id ='x'".
	 */
	private List getFieldList(String field,String tableName, String condition) throws Exception{
		StringBuffer sbSql = new StringBuffer();

		sbSql.append("select a.")
			.append(field)
			.append(" from ")
			.append(tableName)
			.append(" a ")
			.append(" where a.")
			.append(condition);

		// Runs on the Hibernate session of the main service's DAO and returns the raw column
		// values, one per row.
		return kmCollaborateMainService.getBaseDao().
			getHibernateSession().createSQLQuery(sbSql.toString()).list();
	}

	public IKmCollaborateMainService getKmCollaborateMainService() {
		return this.kmCollaborateMainService;
	}

	public void setKmCollaborateMainService(
			IKmCollaborateMainService kmCollaborateMainService) {
		this.kmCollaborateMainService = kmCollaborateMainService;
	}

	public IKmCollaboratePartnerInfoService getKmCollaboratePartnerInfoService() {
		return this.kmCollaboratePartnerInfoService;
	}

	public void setKmCollaboratePartnerInfoService(
			IKmCollaboratePartnerInfoService kmCollaboratePartnerInfoService) {
		this.kmCollaboratePartnerInfoService = kmCollaboratePartnerInfoService;
	}
}
