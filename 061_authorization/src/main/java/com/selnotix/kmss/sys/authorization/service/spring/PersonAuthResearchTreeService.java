/*
 * Builds the child nodes of a lazily expanded tree that traces how a person or org element gets
 * its roles. Each node is a map of text, href and beanName, plus nodeType or isExternal.
 * getDataList reads orgType, id, type and areaId and returns nothing unless the user may GET the
 * research page. A role expands to its getFdInhRoles; a person expands to its roles and posts; any
 * other element expands to its roles. Persons and other elements also list their parent and
 * groups. Each node's beanName points back to this bean with the next id, type and areaId, so
 * expanding it calls getDataList again.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.util.SysAuthUtils;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgGroup;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonAuthResearchTreeService implements IXMLDataBean,
		SysOrgConstant {

	/**
	 * Null until setOrgService is called; loads persons and other org elements by id.
	 */
	ISysOrgCoreService orgService = null;

	ISysAuthRoleService roleService = null;

	/**
	 * Appends one node labelled as the localized type name plus the name in angle brackets.
	 * orgName feeds both the beanName orgType and the view page path. Values such as Post, Org,
	 * Dept or Group are neither "role" nor "person", so expanding them goes through the generic
	 * findByPrimaryKey branch of getDataList.
	 */
	private void addOrgNode(SysOrgElement element, String orgName,
			List<Map<String, String>> rtnList, RequestContext xmlContext,
			String type, String areaId) {
		Map<String, String> node = new HashMap<String, String>();
		node.put("text", SysAuthUtils.getOrgTypeName(element.getFdOrgType()
				.intValue(), xmlContext.getLocale())
				+ "<"
				+ element.getFdName()
				+ ">");
		node.put("nodeType", element.getFdOrgType().toString());
		node.put("isExternal", element.getFdIsExternal().toString());
		// 用于xmlData展开下级节点
		node.put("beanName",
				"personAuthResearchTreeService&orgType=" + orgName + "&id="
						+ element.getFdId()
						+ (StringUtil.isNotNull(type) ? "&type=" + type : "")
						+ (StringUtil.isNotNull(areaId) ? "&areaId=" + areaId
								: ""));
		// orgName is reassigned only after beanName is built, so expansion keeps the original
		// value. Types map as 2 to Dept, 8 to Person and 1 to an empty suffix, and other types
		// keep orgName. An external department links to
		// .../sysOrgElementExternalDept.do?method=view&fdId=<id>.
		if (SysOrgEcoUtil.IS_ENABLED_ECO
				&& SysOrgEcoUtil.isExternal(element)) {
			if (element.getFdOrgType().equals(2)) {
				orgName = "Dept";
			} else if (element.getFdOrgType()
					.equals(8)) {
				orgName = "Person";
			} else if (element.getFdOrgType()
					.equals(1)) {
				orgName = "";
			}
			node.put("href", xmlContext.getContextPath()
					+ "/sys/organization/sys_org_element_external"
					+ "/sysOrgElementExternal" + orgName
					+ ".do?method=view&fdId=" + element.getFdId());
		} else {
			// For example, "Post" gives
			// /sys/organization/sys_org_post/sysOrgPost.do?method=view&fdId=<id>.
			node.put("href",
					xmlContext.getContextPath() + "/sys/organization/sys_org_"
							+ orgName.toLowerCase() + "/sysOrg" + orgName
							+ ".do?method=view&fdId=" + element.getFdId());
		}
		rtnList.add(node);
	}

	/**
	 * Appends one node per role in list order. With the area feature on, text starts with the
	 * area-role or common-role label. System roles show their localized name, and others show
	 * their name in brackets. beanName uses orgType=role, so expanding lists that role's inherited
	 * roles.
	 */
	private void addRolesNode(List<SysAuthRole> roles,
			List<Map<String, String>> rtnList, RequestContext xmlContext,
			String type, String areaId) {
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
				String _text = ResourceUtil
						.getString(role.getFdName(), xmlContext.getLocale());
				// A system role whose name resolves to no localized text is left out of the tree.
				if (StringUtil.isNull(_text)) {
					continue;
				}
				node.put("text", pre + _text);
				href = xmlContext.getContextPath()
						+ "/sys/authorization/sys_auth_sys_role/sysAuthSysRole.do"
						+ "?method=view&fdId=" + role.getFdId();
			} else {
				node.put("text", pre+"[" + role.getFdName() + "]");
				href = xmlContext.getContextPath()
						+ "/sys/authorization/sys_auth_role/sysAuthRole.do"
						+ "?method=view&fdId=" + role.getFdId();
			}
			
			// Only area roles get a nodeType; other role nodes carry none.
			if (role.isAreaRole()) {
				node.put("nodeType", "CUBECHILD");
			}
			
			node.put("href", href);
			// 用于xmlData展开下级节点
			node.put("beanName",
					"personAuthResearchTreeService&orgType=role&id="
							+ role.getFdId()
							+ (StringUtil.isNotNull(type) ? "&type=" + type : "")
							+ (StringUtil.isNotNull(areaId) ? "&areaId=" + areaId : ""));
			rtnList.add(node);
		}
	}

	/**
	 * Lists the roles linked to the element through authUra. Type "1" or "2" restricts to links in
	 * areaId and to role types 1 and 2; areaId falls back to the current user's area. Any other
	 * non-empty type matches fdType exactly, and an empty type adds no filter. Example: type "2"
	 * with no areaId for a user in area A adds ura.authArea.fdId = A and fdType in (1, 2).
	 */
	private void addRolesNode(SysOrgElement element,
			List<Map<String, String>> rtnList, RequestContext xmlContext,
			String type, String areaId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(" inner join sysAuthRole.authUra as ura");
		hqlInfo.setWhereBlock("ura.orgElement.fdId= :element");
		hqlInfo.setParameter("element", element.getFdId());
		if (StringUtil.isNotNull(type)) {
			if ("1".equals(type) || "2".equals(type)) {
				if (StringUtil.isNull(areaId)) {
					areaId = UserUtil.getKMSSUser().getAuthAreaId();
				}

				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
								"ura.authArea.fdId = :areaId"));
				hqlInfo.setParameter("areaId", areaId);
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
								"sysAuthRole.fdType in (:type)"));
				List<String> _type = new ArrayList<String>();
				_type.add("1");
				_type.add("2");
				hqlInfo.setParameter("type", _type);
			} else {
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
								"sysAuthRole.fdType = :type"));
				hqlInfo.setParameter("type", type);
			}
		}

		List roles = roleService.findList(hqlInfo);
		// The defaulted areaId is passed on, so child role nodes carry it explicitly in beanName.
		addRolesNode(roles, rtnList, xmlContext, type, areaId);
	}

	public List<Map<String, String>> getDataList(RequestContext xmlContext)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		SysOrgElement curElement = null;
		String orgType = xmlContext.getParameter("orgType");
		String type = xmlContext.getParameter("type");
		String areaId = xmlContext.getParameter("areaId");
		String id = xmlContext.getParameter("id");
        if (UserUtil.checkAuthentication(
				"/sys/authorization/sys_auth_research/sysAuthResearch", "GET")) {
			if ("role".equals(orgType)) {
				SysAuthRole role = (SysAuthRole) roleService
						.findByPrimaryKey(id);
				// curElement stays null here, so a role expands only to roles, never to parent or
				// group nodes.
				addRolesNode(role.getFdInhRoles(), rtnList, xmlContext, type, areaId);
			} else {
				if ("person".equals(orgType)) {
					curElement = orgService.findByPrimaryKey(
							id, SysOrgPerson.class);
					SysOrgPerson person = (SysOrgPerson) curElement;
					addRolesNode(person, rtnList, xmlContext, type, areaId);
					// 列出岗位节点
					@SuppressWarnings("rawtypes")
					List posts = person.getFdPosts();
					for (int i = 0; i < posts.size(); i++) {
						SysOrgPost post = (SysOrgPost) posts.get(i);
						addOrgNode(post, "Post", rtnList, xmlContext, type, areaId);
					}
				} else {
					curElement = orgService
							.findByPrimaryKey(id);
					addRolesNode(curElement, rtnList, xmlContext, type, areaId);
				}
				if (curElement != null) {
					// Elements of org type 1 get no parent node; a parent of type 1 is shown as
					// Org, any other as Dept.
					if (curElement.getFdOrgType().intValue() != 1) {
						// 列出上级节点
						SysOrgElement parent = curElement.getFdParent();
						if (parent != null) {
							addOrgNode(parent,
									parent.getFdOrgType().intValue() == 1 ? "Org"
											: "Dept", rtnList, xmlContext, type, areaId);
						}
					}
					// 列出群组节点
					@SuppressWarnings("rawtypes")
					List groups = curElement.getFdGroups();
					for (int i = 0; i < groups.size(); i++) {
						SysOrgGroup group = (SysOrgGroup) groups.get(i);
						addOrgNode(group, "Group", rtnList, xmlContext, type, areaId);
					}
				}
			}
		}
		return rtnList;
	}

	public void setOrgService(ISysOrgCoreService orgService) {
		this.orgService = orgService;
	}

	public void setRoleService(ISysAuthRoleService roleService) {
		this.roleService = roleService;
	}
}
