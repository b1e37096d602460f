/*
 * Static HQL helpers that find the available companies a person is linked to through the financial
 * staff, financial manager or organization collections of EopBasedataCompany. Each method builds
 * an HQLInfo on that model, left-joins one or two collections, filters on fdIsAvailable being
 * true, and runs the query through the KmssBaseService bean. Two of the methods read the current
 * user from UserUtil, so they need a logged-in user in context.
 */
package com.selnotix.kmss.eop.basedata.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础数据公司的权限：财务人员、财务主管及公司对应的组织
 */
public class EopBasedataAuthUtil {

	/**
	 * Looked up from Spring on every call rather than held in a field.
	 */
	private static IBaseService getService() {
		return (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
	}

	/**
	 * 人员作为财务人员或财务主管的启用公司ID
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getCompanyListAuth(String fdPersonId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(EopBasedataCompany.class.getName());
		// distinct is needed because the two left joins give one row per staff and manager pair.
		// Without it, a person who is both staff and manager of one company would get that
		// company's id more than once.
		hqlInfo.setSelectBlock("distinct eopBasedataCompany.fdId");
		hqlInfo.setJoinBlock(" left join eopBasedataCompany.fdFinancialStaff staff"
				+ " left join eopBasedataCompany.fdFinancialManager manager");
		hqlInfo.setWhereBlock("eopBasedataCompany.fdIsAvailable=:fdIsAvailable"
				+ " and (staff.fdId=:fdPersonId or manager.fdId=:fdPersonId)");
		hqlInfo.setParameter("fdIsAvailable", true);
		hqlInfo.setParameter("fdPersonId", fdPersonId);
		return getService().findList(hqlInfo);
	}

	/**
	 * 当前用户所在组织（含上级）对应的启用公司ID
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getCompanyListAuthByOrg() throws Exception {
		List<String> orgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
		// When the user has no auth org ids, an empty list is returned without querying, so no in
		// clause is built with nothing in it.
		if (orgIds == null || orgIds.isEmpty()) {
			return new ArrayList<String>();
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(EopBasedataCompany.class.getName());
		hqlInfo.setSelectBlock("distinct eopBasedataCompany.fdId");
		hqlInfo.setJoinBlock(" left join eopBasedataCompany.fdEkpOrg org");
		// Matching any one id in orgIds is enough, and distinct collapses a company that is linked
		// to several of them into one row.
		hqlInfo.setWhereBlock("eopBasedataCompany.fdIsAvailable=:fdIsAvailable and org.fdId in (:orgIds)");
		hqlInfo.setParameter("fdIsAvailable", true);
		hqlInfo.setParameter("orgIds", orgIds);
		return getService().findList(hqlInfo);
	}

	/**
	 * 当前用户是否为公司（为空时为任一启用的公司）的财务人员
	 */
	@SuppressWarnings("unchecked")
	public static boolean isStaff(String fdCompanyId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(EopBasedataCompany.class.getName());
		// This counts joined rows rather than companies, so any value above zero only means there
		// is at least one match.
		hqlInfo.setSelectBlock("count(eopBasedataCompany.fdId)");
		hqlInfo.setJoinBlock(" left join eopBasedataCompany.fdFinancialStaff staff");
		String where = "eopBasedataCompany.fdIsAvailable=:fdIsAvailable and staff.fdId=:fdPersonId";
		// Without a company id, the count covers every available company, so the result tells
		// whether the user is staff of any of them.
		if (StringUtil.isNotNull(fdCompanyId)) {
			where += " and eopBasedataCompany.fdId=:fdCompanyId";
			hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		}
		hqlInfo.setWhereBlock(where);
		hqlInfo.setParameter("fdIsAvailable", true);
		hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
		List<Object> result = getService().findList(hqlInfo);
		// The count comes back as an Object, and going through String.valueOf and parseLong
		// accepts any integral type. For example, a count of 2 gives true and a count of 0 gives
		// false.
		return !result.isEmpty() && Long.parseLong(String.valueOf(result.get(0))) > 0;
	}
}
