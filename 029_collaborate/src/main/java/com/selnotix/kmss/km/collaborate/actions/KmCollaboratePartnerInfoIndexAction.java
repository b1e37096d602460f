/*
 * Builds the query behind the paged list of partner-info records, narrowed to the current user by
 * page type, to a subject substring and to a category. changeFindPageHQLInfo reads its filters
 * from the request, lets the base class prepare the HQLInfo, then writes a where block, named
 * parameters and a default order before CriteriaUtil adds further criteria. The three service
 * getters look their beans up on first use and keep them in the fields.
 */
package com.selnotix.kmss.km.collaborate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaboratePartnerInfoService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmCollaboratePartnerInfoIndexAction extends ExtendAction {
	/**
	 * Filled lazily by the getters below; a null field means the bean has not been fetched yet.
	 */
	protected IKmCollaboratePartnerInfoService kmCollaboratePartnerInfoService;
	protected IKmCollaborateMainService kmCollaborateMainService;
	protected ISysOrgCoreService sysOrgCoreService;
	final Log logger = LogFactory
			.getLog(KmCollaboratePartnerInfoIndexAction.class);

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The bean lookup runs only while the field is null, so later calls return the same
		// instance.
		if (kmCollaboratePartnerInfoService == null) {
			kmCollaboratePartnerInfoService = (IKmCollaboratePartnerInfoService) getBean("kmCollaboratePartnerInfoService");
		}
		return kmCollaboratePartnerInfoService;
	}

	protected ISysOrgCoreService getSysOrgCoreService(
			HttpServletRequest request) {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	protected IKmCollaborateMainService getKmsCollaborateMainServiceImp(HttpServletRequest request) {
		if (kmCollaborateMainService == null) {
			kmCollaborateMainService = (IKmCollaborateMainService) getBean("kmCollaborateMainService");
		}
		return kmCollaborateMainService;
	}

	//按页面类型、标题和分类过滤当前用户的列表
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The three filters are read up front so they can be turned into the explicit clauses
		// below.
		CriteriaValue cv = new CriteriaValue(request);
		String pageType = cv.poll("pageType");
		String docSubject = cv.poll("fdCommunicationMain.docSubject");
		String fdCategoryId = cv.poll("fdCommunicationMain.fdCategory");

		super.changeFindPageHQLInfo(request, hqlInfo);

		// Starts with 1=1 so every optional clause can be appended with a leading and.
		String sqlWhere = "1=1";
		if (StringUtil.isNotNull(docSubject)) {
			sqlWhere += " and kmCollaboratePartnerInfo.fdCommunicationMain.docSubject like :docSubject";
			// Matches anywhere in the subject, for example plan becomes %plan%.
			hqlInfo.setParameter("docSubject", "%" + docSubject + "%");
		}

		// myDoc keeps records where the user is both partner and creator, myJoin where the user is
		// partner but not creator, and myFollow where the user follows; an empty pageType keeps
		// all of the user's records, and any other value adds no person condition.
		if ("myDoc".equals(pageType)) {
			sqlWhere += " and kmCollaboratePartnerInfo.fdPerson=:person and kmCollaboratePartnerInfo.fdCommunicationMain.docCreator=kmCollaboratePartnerInfo.fdPerson";
			hqlInfo.setParameter("person", UserUtil.getUser());
		} else if ("myJoin".equals(pageType)) {
			sqlWhere += " and kmCollaboratePartnerInfo.fdPerson=:person  and kmCollaboratePartnerInfo.fdCommunicationMain.docCreator <> kmCollaboratePartnerInfo.fdPerson";
			hqlInfo.setParameter("person", UserUtil.getUser());
		} else if ("myFollow".equals(pageType)) {
			sqlWhere += " and kmCollaboratePartnerInfo.fdPerson=:person and kmCollaboratePartnerInfo.fdIsFollow=1";
			hqlInfo.setParameter("person", UserUtil.getUser());
		} else if (StringUtil.isNull(pageType)) {
			sqlWhere += " and kmCollaboratePartnerInfo.fdPerson=:person";
			hqlInfo.setParameter("person", UserUtil.getUser());
		}

		if (StringUtil.isNotNull(fdCategoryId)) {
			sqlWhere += " and kmCollaboratePartnerInfo.fdCommunicationMain.fdCategory.fdId=:fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);

		}
			
		// A descending order on the main document applies only when the request's orderby is null
		// or empty.
		if (request.getParameter("orderby") == null
				|| "".equals(request.getParameter("orderby"))) {
			// 默认排序
			hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdCommunicationMain desc");
		}
		// The where block is set once all clauses are appended, and CriteriaUtil then works from a
		// new CriteriaValue built from the same request.
		hqlInfo.setWhereBlock(sqlWhere);
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
                KmCollaboratePartnerInfo.class);
	}
}
