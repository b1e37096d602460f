/*
 * Lists companies as name and id maps for a selection tree, limited by availability, group
 * membership and the current user's rights. Availability is always filtered, defaulting to
 * available companies. Users holding ROLE_FSSCBASE_COMPANY see every matching company; finance
 * staff and managers without it see only the companies returned for their user id; everyone else
 * gets no rows.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.util.FsscBaseAuthUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class FsscBaseCompanyTreeService implements IXMLDataBean {
	
	private IFsscBaseCompanyService fsscBaseCompanyService;
	/**
	 * Injected by setter; supplies both the user's companies and the final query.
	 */
	public void setFsscBaseCompanyService(IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}

	/**
	 * Adds conditions to the where clause step by step and returns the query result.
	 */
	public List getDataList(RequestContext requestInfo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String valid = requestInfo.getParameter("valid");
		String group = requestInfo.getParameter("group");
		String parentId = requestInfo.getParameter("parentId");

		String where = "1=1";

		// Boolean.valueOf gives true only for "true", ignoring case, so any other non-empty value
		// lists unavailable companies; with no value only available ones are listed.
		if (StringUtil.isNotNull(valid)) {
			where = StringUtil.linkString(where, " and ", "fsscBaseCompany.fdIsAvailable=:fdIsAvailable");
			hqlInfo.setParameter("fdIsAvailable", Boolean.valueOf(valid));
        } else {
			where = StringUtil.linkString(where, " and ", "fsscBaseCompany.fdIsAvailable=:fdIsAvailable");
			hqlInfo.setParameter("fdIsAvailable", Boolean.valueOf(true));
		}
		// Any non-empty group value restricts the list to companies without a group.
		if (StringUtil.isNotNull(group)) {
			where = StringUtil.linkString(where, " and ", "fsscBaseCompany.fdGroup.fdId is null");
		}
		// A non-empty parentId adds "1=2", so asking for children of a node returns nothing.
		if (StringUtil.isNotNull(parentId)) {
			where = StringUtil.linkString(where, " and ", "1=2");
		}
		
		// Passing null to getFinanceStaffAndManagerList yields the list used to decide whether the
		// user may see their own companies.
		List<SysOrgElement> financial = FsscBaseAuthUtil.getFinanceStaffAndManagerList(null);
		SysOrgElement user = UserUtil.getUser();
		// Users without ROLE_FSSCBASE_COMPANY see nothing unless they are finance staff or
		// managers, who see only their own companies. If that company list is empty, they see
		// nothing.
		if(!UserUtil.checkRole("ROLE_FSSCBASE_COMPANY")) {
			if(financial.contains(user)) {
				List<FsscBaseCompany> companyList= fsscBaseCompanyService.findCompanyByUserId(user.getFdId());
				if(!ArrayUtil.isEmpty(companyList)) {
					where = StringUtil.linkString(where, " and ", HQLUtil.buildLogicIN("fsscBaseCompany.fdId", 
							ArrayUtil.convertArrayToList
								(ArrayUtil.joinProperty(companyList, "fdId", ";")[0].split(";"))));

				} else {
					where = StringUtil.linkString(where, " and ", "1=2");
				}
			}else {
				where = StringUtil.linkString(where, " and ", "1=2");
			}
		}
		// Each row is a map with the company name as text and its id as value.
		hqlInfo.setSelectBlock("new map(fsscBaseCompany.fdName as text,fsscBaseCompany.fdId as value)");
		
		hqlInfo.setWhereBlock(where);
		return fsscBaseCompanyService.findList(hqlInfo);
	}

}
