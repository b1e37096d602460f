/*
 * Lists fragment sets for the index page by narrowing the inherited paged query. The where block
 * from the base action is extended with an optional category filter, then an optional
 * case-insensitive name filter. Finally the generic search criteria from the request are applied.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class SysFormFragmentSetIndexAction extends ExtendAction {

	protected ISysFormFragmentSetService xFormFragmentSetService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (xFormFragmentSetService == null) {
			xFormFragmentSetService = (ISysFormFragmentSetService) getBean("xFormFragmentSetService");
		}
		return xFormFragmentSetService;
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String categoryId=request.getParameter("categoryId");
		if(StringUtil.isNotNull(categoryId)){
			String hql = hqlInfo.getWhereBlock();
			// 条件
			hql = StringUtil.linkString(hql, " and ", "sysFormFragmentSet.docCategory.fdHierarchyId like :fdHierarchyId ");
			hqlInfo.setWhereBlock(hql);
			// Wildcards on both sides mean any hierarchy id that contains the given id matches;
			// for categoryId "abc", a hierarchy id "x1abcx2" qualifies.
			hqlInfo.setParameter("fdHierarchyId","%"+categoryId+"%");
		}
		if (StringUtil.isNotNull(request.getParameter("q.fdName"))) {
			String hql = hqlInfo.getWhereBlock();
			// UPPER on both sides makes the match case-insensitive: q.fdName "form" finds "Form
			// Set A".
			hql = StringUtil.linkString(hql, " and ", "UPPER(sysFormFragmentSet.fdName) like UPPER(:fdName) ");
			hqlInfo.setWhereBlock(hql);
			hqlInfo.setParameter("fdName","%"+request.getParameter("q.fdName")+"%");
		}
		// build search condition，搜索
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo, SysFormFragmentSet.class);
	}
}
