/*
 * Builds the child nodes of a lazily expanded tree showing the roles from one role's getFdRolesInh
 * and the org elements it is assigned to within one area. getDataList requires roleId and defaults
 * areaId to the current user's area. At the first level it adds the SYSROLE_ADMIN role for holders
 * of ROLE_SYSAUTHROLE_ADMIN. Role nodes carry first=false, their id and the area id, so expanding
 * them stays in the area without re-adding the admin role. Org nodes are leaves.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.util.SysAuthUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RoleAuthResearchTreeService implements IXMLDataBean,
		SysOrgConstant {

	private ISysAuthRoleService roleService;

	private ISysAuthAreaService sysAuthAreaService;

	public void setRoleService(ISysAuthRoleService roleService) {
		this.roleService = roleService;
	}
	
	public void setSysAuthAreaService(
			ISysAuthAreaService sysAuthAreaService) {
		this.sysAuthAreaService = sysAuthAreaService;
	}

	/**
	 * Shared across calls on this instance; stays null and is looked up again each call until a
	 * role is found.
	 */
	private SysAuthRole sysAdminRole = null;
	
	private boolean isSysOrgElementUnderArea(SysAuthArea authArea, SysOrgElement sysOrgElement) {
		List<SysOrgElement> orgList = authArea.getAuthAreaOrg();
		if (ArrayUtil.isEmpty(orgList)) {
			return false;
		}
		for (SysOrgElement org : orgList) {
			if (sysOrgElement.getFdHierarchyId().indexOf(org.getFdId()) > -1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends one leaf node per org element: isAutoFetch is 0 and no beanName is set. Type 1 maps
	 * to Org, 2 to Dept, 4 to Post, 8 to Person and any other to Group. For example, type 4 links
	 * to /sys/organization/sys_org_post/sysOrgPost.do?method=view&fdId=<id>.
	 */
	private void addOrgsNode(List<SysOrgElement> orgs,
			List<Map<String, String>> rtnList, RequestContext xmlContext,
			SysAuthArea authArea) {
		for (int i = 0; i < orgs.size(); i++) {
			SysOrgElement element = orgs.get(i);
			String orgName = null;
			switch (element.getFdOrgType()) {
			case 1:
				orgName = "Org";
				break;
			case 2:
				orgName = "Dept";
				break;
			case 4:
				orgName = "Post";
				break;
			case 8:
				orgName = "Person";
				break;
			default:
				orgName = "Group";
				break;
			}
			Map<String, String> node = new HashMap<String, String>();
			node.put("text", SysAuthUtils.getOrgTypeName(element.getFdOrgType()
					.intValue(), xmlContext.getLocale())
					+ "<"
					+ element.getFdName()
					+ ">");
			node.put("nodeType", element.getFdOrgType().toString());
			node.put("isAutoFetch", "0");
			node.put("href", xmlContext.getContextPath()
					+ "/sys/organization/sys_org_" + orgName.toLowerCase()
					+ "/sysOrg" + orgName + ".do?method=view&fdId="
					+ element.getFdId());
			rtnList.add(node);
		}
	}

	/**
	 * Non-system area roles are shown only if their id is among the type 2 roles or authArea's
	 * area roles. Those ids are queried only when an area is given and roles is non-empty, so with
	 * no area every non-system area role is skipped. System roles always show under their
	 * localized name.
	 */
	private void addRolesNode(List<SysAuthRole> roles,
			List<Map<String, String>> rtnList, RequestContext xmlContext,
			SysAuthArea authArea) throws Exception {
		List<String> authIds = new ArrayList<String>();
		if(authArea != null && !roles.isEmpty()){
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("fdId");
			hqlInfo.setWhereBlock("fdType=:type");
			hqlInfo.setParameter("type","2");
			authIds.addAll(roleService.findValue(hqlInfo));//添加公共角色
			//添加本分类下的个人域角色
			authIds.addAll(roleService.getAreaRoleIdsByAreaIds(
					Collections.singletonList(authArea.getFdId())));
		}
		for (int i = 0; i < roles.size(); i++) {
			SysAuthRole role = roles.get(i);
			Map<String, String> node = new HashMap<String, String>();
			String href = null;
			String pre = "";
			if (ISysAuthConstant.IS_AREA_ENABLED) {
				pre = role.isAreaRole() ? ResourceUtil.getString("sys-authorization:sysAuthRole.areaRole",xmlContext.getLocale()) :
						ResourceUtil.getString("sys-authorization:sysAuthRole.commonRole",xmlContext.getLocale());
			}
			if (role.isSysRole()) {
				node.put(
						"text",
						pre+ResourceUtil.getString(role
								.getFdName(), xmlContext.getLocale()));
				href = xmlContext.getContextPath()
						+ "/sys/authorization/sys_auth_sys_role/sysAuthSysRole.do?method=view&fdId="
						+ role.getFdId();
			} else {
				if (role.isAreaRole() && !authIds.contains(role.getFdId())) {
					continue;
				}
				node.put("text", pre+"[" + role.getFdName() + "]");
				href = xmlContext.getContextPath()
						+ "/sys/authorization/sys_auth_role/sysAuthRole.do?method=view&fdId="
						+ role.getFdId();
			}
			node.put("href", href);
			// 用于xmlData展开下级节点
			node.put(
					"beanName",
					"roleAuthResearchTreeService&first=false&roleId="
							+ role.getFdId()
							+ (authArea != null ? "&areaId="
									+ authArea.getFdId()
									: ""));
			rtnList.add(node);
		}
	}

	/**
	 * Appends the cached admin role unless roleList already contains it by equals; nothing is
	 * added when no role has that alias.
	 */
	private void addSysAdminRole(List<SysAuthRole> roleList) throws Exception {
		if (sysAdminRole == null) {
			sysAdminRole = roleService.getRoleByAlias("SYSROLE_ADMIN");
		}
		if (sysAdminRole != null) {
			if (!roleList.contains(sysAdminRole)) {
				roleList.add(sysAdminRole);
			}
		}
	}

	public List<Map<String, String>> getDataList(RequestContext xmlContext)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		String id = xmlContext.getParameter("roleId");
		if (StringUtil.isNull(id)) {
			throw new IllegalArgumentException();
		}
		SysAuthRole role = (SysAuthRole) roleService.findByPrimaryKey(id, null,
				true);
		List<SysAuthRole> roles = role.getFdRolesInh();

		// Any value of first other than the literal "false", including none, counts as the top
		// level.
		if (!"false".equals(xmlContext.getParameter("first"))
				&& UserUtil.checkRole("ROLE_SYSAUTHROLE_ADMIN")) {
			addSysAdminRole(roles);
		}

		String areaId = xmlContext.getParameter("areaId");
		if (StringUtil.isNull(areaId)) {
			areaId = UserUtil.getKMSSUser().getAuthAreaId();
		}
		SysAuthArea authArea = (SysAuthArea) sysAuthAreaService
				.findByPrimaryKey(areaId);
		
		addRolesNode(roles, rtnList, xmlContext, authArea);
		List<SysOrgElement> orgs = new ArrayList<SysOrgElement>();
		List<SysAuthUra> authUraList = role.getAuthUra();
		// Keeps an element when its link's area id equals areaId, or when the link has no area and
		// areaId is empty. The second case needs the user's own area id to be empty too. Example:
		// areaId A keeps links in A and drops links in B or with no area.
		for (SysAuthUra authUra : authUraList) {
			SysOrgElement org = authUra.getOrgElement();
			SysAuthArea area = authUra.getAuthArea();
			if ((area != null && area.getFdId().equals(areaId))
					|| (area == null && StringUtils.isEmpty(areaId))) {
				orgs.add(org);
			}
		}
		addOrgsNode(orgs, rtnList, xmlContext, authArea);
		return rtnList;
	}

}
