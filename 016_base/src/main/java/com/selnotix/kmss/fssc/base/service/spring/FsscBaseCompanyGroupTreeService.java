/*
 * Supplies one level of a company-group tree as a list of maps with keys text, value and type.
 * Without a parentId it returns the top-level groups, those with no parent; with one it returns
 * that group's direct children. An optional valid parameter filters by availability.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyGroupService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class FsscBaseCompanyGroupTreeService implements IXMLDataBean {

	private IFsscBaseCompanyGroupService fsscBaseCompanyGroupService;

	/**
	 * Injected by setter; getDataList runs its query through this service.
	 */
	public void setFsscBaseCompanyGroupService(
			IFsscBaseCompanyGroupService fsscBaseCompanyGroupService) {
		this.fsscBaseCompanyGroupService = fsscBaseCompanyGroupService;
	}
	/**
	 * Injected by setter but not read in getDataList.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;

	public void setFsscBaseCompanyService(
			IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}

	/**
	 * Builds the HQL where clause from request parameters and runs it through the group service.
	 */
	public List getDataList(RequestContext requestInfo) throws Exception {
		String valid = requestInfo.getParameter("valid");
		HQLInfo hqlInfo = new HQLInfo();
		String parentId = requestInfo.getParameter("parentId");

		String where = "1=1";

		// Boolean.valueOf returns true only for "true", ignoring case, so any other non-empty
		// value selects unavailable groups.
		if (StringUtil.isNotNull(valid)) {
			where = StringUtil.linkString(where, " and ",
					"fsscBaseCompanyGroup.fdIsAvailable=:fdIsAvailable");
			hqlInfo.setParameter("fdIsAvailable", Boolean.valueOf(valid));
		}
		// An empty parentId means the root level, so groups without a parent are selected.
		if (StringUtil.isNotNull(parentId)) {
			where = StringUtil.linkString(where, " and ",
					"fsscBaseCompanyGroup.hbmParent.fdId=:parentId");
			hqlInfo.setParameter("parentId", parentId);
		} else {
			where = StringUtil.linkString(where, " and ",
					"fsscBaseCompanyGroup.hbmParent.fdId is null");
		}
		hqlInfo.setWhereBlock(where);

		// Every row becomes a map with the group name as text, its id as value and the constant
		// "group" as type.
		hqlInfo.setSelectBlock(
				"new map(fsscBaseCompanyGroup.fdName as text,fsscBaseCompanyGroup.fdId as value,'group' as type)");
		return fsscBaseCompanyGroupService.findList(hqlInfo);
	}

}
