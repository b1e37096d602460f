/*
 * Builds the list-page query for dynamic subflows by adding conditions to the superclass's HQL.
 * Users who are neither admins nor holders of ROLE_SYS_LBPM_BASE_MODULE_ADMIN see only rows they
 * may edit or created. Optional category and name filters follow, the sort field is qualified with
 * the entity alias, and the generic request criteria are applied last.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmDynamicSubFlowService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

public class LbpmDynamicSubFlowIndexAction extends ExtendAction {

	protected ILbpmDynamicSubFlowService lbpmDynamicSubFlowService;

	@Override
	protected ILbpmDynamicSubFlowService getServiceImp(
			HttpServletRequest request) {
		if (lbpmDynamicSubFlowService == null) {
			lbpmDynamicSubFlowService = (ILbpmDynamicSubFlowService) getBean(
					"lbpmDynamicSubFlowService");
		}
		return lbpmDynamicSubFlowService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// Admins and holders of the module-admin role skip the permission filter.
		boolean isAdmin = UserUtil.getKMSSUser().isAdmin()
				|| UserUtil.checkRole("ROLE_SYS_LBPM_BASE_MODULE_ADMIN");
		if (!isAdmin) {
			// A non-admin sees a row if it has no editors, if one of its editors is among the
			// user's authorised org ids, or if the user created it.
			String where = hqlInfo.getWhereBlock();
			where = StringUtil.linkString(where, " and ",
					"(lbpmDynamicSubFlow.authEditors is empty or lbpmDynamicSubFlow.fdId in (select s.fdId from "
							+ LbpmDynamicSubFlow.class.getName()
							+ " s join s.authEditors e where e.fdId in (:orgIds)) or lbpmDynamicSubFlow.fdCreator.fdId =:fdCreatorId)");
			hqlInfo.setParameter("orgIds",
					UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
			hqlInfo.setParameter("fdCreatorId",
					UserUtil.getUser().getFdId());
			hqlInfo.setWhereBlock(where);
		}

		String where = hqlInfo.getWhereBlock();
		hqlInfo.setWhereBlock(where);
		// 设置分类条件
		String categoryId = request.getParameter("categoryId");
		if (StringUtil.isNotNull(categoryId)) {
			String hql = hqlInfo.getWhereBlock();
			hql = StringUtil.linkString(hql, " and ",
					"lbpmDynamicSubFlow.docCategory.fdHierarchyId like :fdHierarchyId ");
			hqlInfo.setWhereBlock(hql);
			// Matches any row whose category hierarchy id contains categoryId, so a categoryId of
			// "x" becomes the pattern "%x%".
			hqlInfo.setParameter("fdHierarchyId", "%" + categoryId + "%");
		}
		// 设置查询条件(标题)
		if (StringUtil.isNotNull(request.getParameter("q.fdName"))) {
			String hql = hqlInfo.getWhereBlock();
			// Case-insensitive contains-match on the name, with UPPER applied to both sides.
			hql = StringUtil.linkString(hql, " and ",
					"UPPER(lbpmDynamicSubFlow.fdName) like UPPER(:fdName) ");
			hqlInfo.setWhereBlock(hql);
			hqlInfo.setParameter("fdName",
					"%" + request.getParameter("q.fdName") + "%");

		}

		String orderBy = hqlInfo.getOrderBy();
		if (StringUtil.isNotNull(orderBy)) {
			// An unqualified sort field gets the alias prefix, so "fdName" becomes
			// "lbpmDynamicSubFlow.fdName"; a field that already contains a dot is left unchanged.
			if (orderBy.contains(".")) {
				hqlInfo.setOrderBy(orderBy);
			} else {
				hqlInfo.setOrderBy("lbpmDynamicSubFlow." + orderBy);
			}
		}

		// Runs after the filters above, so the generic criteria taken from the request are added
		// to the conditions already built.
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
				LbpmDynamicSubFlow.class);
	}

}
