/*
 * Returns id and name rows of roles with no alias, ordered by name, for a role selection dialog.
 * It can leave out the role fdId and filter by the type parameter.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class RoleDialogService implements IXMLDataBean {

	private ISysAuthRoleService sysAuthRoleService;

	public void setSysAuthRoleService(ISysAuthRoleService sysAuthRoleService) {
		this.sysAuthRoleService = sysAuthRoleService;
	}

	public List<?> getDataList(RequestContext xmlContext) throws Exception {
		String type = xmlContext.getParameter("type");
		List<?> list = new ArrayList<Object>();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("sysAuthRole.fdId, sysAuthRole.fdName");

			hqlInfo.setWhereBlock("sysAuthRole.fdAlias is null");

			hqlInfo.setOrderBy("sysAuthRole.fdName");

		// Holders of ROLE_SYSAUTHROLE_ADMIN skip both limits. For others, types 1 and 2 need
		// SysAuthAreaHelper.isAdmin() or give an empty list, and other types get the common_reader
		// check.
		if (!UserUtil.checkRole("ROLE_SYSAUTHROLE_ADMIN")) {
			if ("1".equals(type) || "2".equals(type)) {
				if (!SysAuthAreaHelper.isAdmin()){
					return new ArrayList<Object>();
				}
			} else {
				hqlInfo.setAuthCheckType("common_reader");
			}			
		}

		String fdId = xmlContext.getParameter("fdId");
		if (StringUtil.isNotNull(fdId)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
							"sysAuthRole.fdId <> :fdId"));
			hqlInfo.setParameter("fdId", fdId);
		}
		if (StringUtil.isNotNull(type)) {
			// Type 1 runs two queries on one HQLInfo: first type 2 roles, then, with the join and
			// area clause added, type 1 roles in the user's area. Both fdType clauses share :type,
			// so the second query binds both to "1". The type 2 rows are appended after the area
			// rows.
			if ("1".equals(type)) {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
								"sysAuthRole.fdType = :type"));
				hqlInfo.setParameter("type", "2");
				List pubList = sysAuthRoleService.findValue(hqlInfo);
				hqlInfo.setJoinBlock("inner join sysAuthRole.authUra ura");
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
								"ura.authArea.fdId = :areaId"));
				hqlInfo.setParameter("areaId", UserUtil.getKMSSUser()
								.getAuthAreaId());
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
								"sysAuthRole.fdType = :type"));
				hqlInfo.setParameter("type", type);
				list = sysAuthRoleService.findValue(hqlInfo);
				list.addAll(pubList);
			} else {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
								"sysAuthRole.fdType = :type"));
				hqlInfo.setParameter("type", type);
				list = sysAuthRoleService.findValue(hqlInfo);
			}
			return list;
		}
		// Reached only with no type, so no query runs and the empty list is returned.
		return list;
		}
}
