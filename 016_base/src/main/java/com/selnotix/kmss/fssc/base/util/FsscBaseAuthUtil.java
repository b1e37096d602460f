/*
 * Answers whether the current user is finance staff or finance manager of a company, and lists
 * those people. Each public method goes through findPersons. findPersons queries the people on one
 * collection property of enabled companies and can narrow that to one company id. The is* methods
 * pass that list to UserUtil.checkUserModels and return its answer.
 */
package com.selnotix.kmss.fssc.base.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 费控财务人员权限：公司的财务人员（会计）和财务主管（主任）
 */
public class FsscBaseAuthUtil {

	/**
	 * 当前用户是否为公司（为空时为任一启用的公司）的财务人员
	 */
	public static boolean isStaff(String fdCompanyId) throws Exception {
		return UserUtil.checkUserModels(findPersons("fdFinancialStaff", fdCompanyId));
	}

	/**
	 * 当前用户是否为公司（为空时为任一启用的公司）的财务主管
	 */
	public static boolean isManager(String fdCompanyId) throws Exception {
		return UserUtil.checkUserModels(findPersons("fdFinancialManager", fdCompanyId));
	}

	/**
	 * Short-circuits, so the manager query runs only when the staff check is false.
	 */
	public static boolean isManagerOrStaff(String fdCompanyId) throws Exception {
		return isStaff(fdCompanyId) || isManager(fdCompanyId);
	}

	/**
	 * 公司（为空时为所有启用的公司）的财务人员和财务主管
	 */
	public static List<SysOrgElement> getFinanceStaffAndManagerList(String fdCompanyId)
			throws Exception {
		// Staff come first, then any manager not already present by equals. For example, staff [A,
		// B] and managers [B, C] give [A, B, C]. The list keeps that order, and contains scans it
		// item by item.
		List<SysOrgElement> result = new ArrayList<SysOrgElement>();
		for (SysOrgElement person : findPersons("fdFinancialStaff", fdCompanyId)) {
			if (!result.contains(person)) {
				result.add(person);
			}
		}
		for (SysOrgElement person : findPersons("fdFinancialManager", fdCompanyId)) {
			if (!result.contains(person)) {
				result.add(person);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static List<SysOrgElement> findPersons(String property, String fdCompanyId)
			throws Exception {
		IBaseService companyService = (IBaseService) SpringBeanUtil.getBean("fsscBaseCompanyService");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("distinct person");
		// The property name is pasted into the HQL join, so it must be a collection property of
		// the company. The callers here pass only fdFinancialStaff or fdFinancialManager.
		hqlInfo.setJoinBlock(" inner join fsscBaseCompany." + property + " person");
		String where = "fsscBaseCompany.fdIsAvailable=:fdIsAvailable";
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		// A null or empty id leaves only the enabled filter, so the people of every enabled
		// company are returned.
		if (StringUtil.isNotNull(fdCompanyId)) {
			where += " and fsscBaseCompany.fdId=:fdCompanyId";
			hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		}
		hqlInfo.setWhereBlock(where);
		return companyService.findList(hqlInfo);
	}
}
