/*
 * Gathers the data for the authorization research pages into a SysAuthResearchForm. researchPerson
 * starts from a person: it names the person's effective organizations, resolves the role aliases
 * they hold in the chosen area, loads the matching roles and lists the system roles among them.
 * researchRole starts from a role: appendResMap walks it and its inherited roles depth-first,
 * collecting each role reached and the organizations assigned in the chosen area. getAdminCount
 * runs the same walk with no area and counts the available organizations.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.forms.SysAuthResearchForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthResearchService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.util.SysAuthUtils;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.util.CollectionUtils;

public class SysAuthResearchServiceImp implements ISysAuthResearchService {

	private ISysOrgElementService elementService = null;
	private ISysOrgCoreService orgService= null;
	private ISysAuthRoleService roleService = null;
	private ISysAuthAreaService sysAuthAreaService = null;
	public void setElementService(ISysOrgElementService elementService) {
		this.elementService = elementService;
	}
	public void setOrgService(ISysOrgCoreService orgService) {
		this.orgService = orgService;
	}
	public void setRoleService(ISysAuthRoleService roleService) {
		this.roleService = roleService;
	}
	public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
		this.sysAuthAreaService = sysAuthAreaService;
	}

	@Override
	public void researchPerson(SysAuthResearchForm form,RequestContext requestContext) throws Exception {
		SysOrgPerson person = (SysOrgPerson)orgService.findByPrimaryKey(
				requestContext.getParameter("personId"), 
				SysOrgPerson.class);
		form.setPersonName(person.getFdName());
		form.setMemo(person.getFdMemo());
		form.setIsExternal(person.getFdIsExternal().toString());

		//*********用户的部门信息取所有有效部门信息*********
		UserAuthInfo authInfo = orgService.getOrgsUserAuthInfo(person);
		String orgStr = null;
		if (!CollectionUtils.isEmpty(authInfo.getAuthOrgIds())) {
			// The IN clause over fdId is built with prepared parameters, and the select block
			// makes findValue return names rather than entities; with no org ids authOrgNames
			// stays null.
			HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN("sysOrgElement.fdId",
					"sysOrgElement0_", authInfo.getAuthOrgIds());
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("sysOrgElement.fdName");
			hqlInfo.setWhereBlock(hqlWrapper.getHql());
			hqlInfo.setParameter(hqlWrapper.getParameterList());
			List<?> orgList = this.elementService.findValue(hqlInfo);
			orgStr = StringUtil.join(orgList, "; ");
		}
		form.setAuthOrgNames(orgStr);
		
		
		
		// 根据用户选择的部门及分区， 获取角色别名
		String areaId = requestContext.getParameter("areaId");
		// With no areaId parameter the current user's authorization area is used, and the area
		// name is filled only if that id resolves to an area.
		if (StringUtil.isNull(areaId)) {
			areaId = UserUtil.getKMSSUser().getAuthAreaId();
		}
		SysAuthArea authArea = (SysAuthArea) sysAuthAreaService
				.findByPrimaryKey(areaId);
		if (authArea != null) {
			form.setAreaName(authArea.getFdName());
		}
		
		List roleList = new ArrayList();
		String type = requestContext.getParameter("type");
		boolean hasAreaId = false;
		// Only type "1" or "2" passes the area id to the alias lookup; any other value, including
		// none, passes null.
		if ("1".equals(type)|| "2".equals(type)) { // 查询分区角色或系统角色
			hasAreaId = true;
		}
		if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
			roleList = roleService.getRoleAliasesByOrgIds(person,
					authInfo.getAuthOrgIds(), hasAreaId?areaId:null);
		} else {
			roleList = roleService.getRoleAliasesByOrgIds(
					authInfo.getAuthOrgIds(), hasAreaId?areaId:null);
		}
		
		if (!roleList.isEmpty()) {
			List _roleList = new ArrayList();
			// The aliases are split by averageAssign with 1000, and each batch gets its own IN
			// query whose results are appended to _roleList.
			List<List> list = ArrayUtil.averageAssign(roleList, 1000);//fdAlias字段的in oracle有一个限制为1000
			for (List _list:list) {
				HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN("sysAuthRole.fdAlias",
						"sysAuthRole0_", _list);
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock(hqlWrapper.getHql());
				// The fdType filter applies only when a type was requested and area support is on;
				// it is joined to the IN clause with "and" and bound as a named parameter.
				if (StringUtil.isNotNull(type)
						&& ISysAuthConstant.IS_AREA_ENABLED) {
					hqlInfo.setWhereBlock(StringUtil.linkString(
							hqlInfo.getWhereBlock(), " and ",
							"sysAuthRole.fdType = :type"));
					hqlInfo.setParameter("type", type);
				}
				hqlInfo.setParameter(hqlWrapper.getParameterList());
				_roleList.addAll(roleService.findValue(hqlInfo));
			}
			// From here roleList is read as SysAuthRole entities; with no aliases it stays the
			// empty list.
			roleList = _roleList;
		}
		
		
		StringBuffer roleStr = new StringBuffer();
		for(int i = 0 ; i<roleList.size(); i++){
			SysAuthRole sysAuthRole = (SysAuthRole)roleList.get(i);
			// Only system roles give names, each prefixed by a comma, so names A and B build
			// ",A,B" and substring(1) yields "A,B".
			if(sysAuthRole.isSysRole()){
				roleStr.append(',').append(
					ResourceUtil.getString(sysAuthRole.getFdName(), requestContext.getLocale()));
			}
		}
		// The merged role map is filled only when at least one system role was found; otherwise
		// both fields stay unset.
		if(roleStr.length()>0){
			form.setAuthRoleNames(roleStr.substring(1));
			/** 
			 * 合并模块角色
			 */ 
			form.setFdAuthRoleMap(SysAuthUtils.mergeSysRolesToMap(roleList,requestContext.getLocale()));
			 
		}
		  
	}
	@Override
	public void researchRole(SysAuthResearchForm form,
			RequestContext requestContext) throws Exception {
		// Both lists are filled in place by appendResMap and shared by both walks below, so a role
		// or organization reached twice is recorded once.
		List<SysAuthRole> roles = new ArrayList<SysAuthRole>();
		List<SysOrgElement> orgs = new ArrayList<SysOrgElement>();
		SysAuthRole role = (SysAuthRole) roleService.findByPrimaryKey(
			requestContext.getParameter("roleId"));
		form.setRoleName(ResourceUtil.getString(role.getFdName(), requestContext.getLocale()));
		form.setRoleType(role.getFdType());
		form.setMemo(ResourceUtil.getString(role.getFdDescription(), requestContext.getLocale()));
		// 获取用户选择的分区
		String areaId = requestContext.getParameter("areaId");
		if (StringUtil.isNull(areaId)) {
			areaId = UserUtil.getKMSSUser().getAuthAreaId();
		}
		// The area name is looked up only for area roles; a missing area leaves a single space as
		// the name.
		if(role.isAreaRole()){
			SysAuthArea authArea = (SysAuthArea)sysAuthAreaService.findByPrimaryKey(areaId);
			if (authArea != null) {
				form.setAreaName(authArea.getFdName());
			} else{
				form.setAreaName(" ");
			}
		}
		appendResMap(role,roles, orgs,areaId);

		// A user holding ROLE_SYSAUTHROLE_ADMIN also gets SYSROLE_ADMIN walked into the same
		// lists, adding its roles and organizations.
		if(UserUtil.checkRole("ROLE_SYSAUTHROLE_ADMIN")){
			role = roleService.getRoleByAlias("SYSROLE_ADMIN");
			appendResMap(role,roles, orgs,areaId);
		}
		
		StringBuffer roleStr = new StringBuffer();
		for(int i = 0 ; i<roles.size(); i++){
			SysAuthRole r = roles.get(i);
			if(!r.isSysRole()){
				roleStr.append(',').append(r.getFdName());
			}
		}
		if(roleStr.length()>0){
			form.setAuthRoleNames(roleStr.substring(1));
		}

		//读取部门
		String names = null;
		// Nulls are removed first so getFdIsAvailable can be called on each element; index 0
		// starts the string and later ones add a comma.
		orgs.removeAll(Collections.singleton(null));
		for (int i = 0; i < orgs.size(); i++) {
			SysOrgElement org = orgs.get(i);
			if (org.getFdIsAvailable()) {
				if (i == 0) {
					names = org.getFdName();
				} else {
					names += ","+org.getFdName();
				}
			} else {
				// Unavailable organizations keep their name plus a localized disabled note in
				// parentheses; with no organizations names stays null.
				if (i == 0) {
					names = org.getFdName()+"("+ResourceUtil.getString("sysOrg.address.info.disable","sys-organization")+")" ;
				} else {
					names += ","+org.getFdName()+"("+ResourceUtil.getString("sysOrg.address.info.disable","sys-organization")+")" ;
				}
			}
		}
		form.setAuthOrgNames(names);
	}
	@Override
    public int getAdminCount(RequestContext requestContext) throws Exception {
        List<SysAuthRole> roles = new ArrayList<SysAuthRole>();
        List<SysOrgElement> orgs = new ArrayList<SysOrgElement>();
        SysAuthRole role = (SysAuthRole)roleService.findByPrimaryKey(requestContext.getParameter("roleId"));
        if (role != null) {
            // A null areaId here means only assignments without an area are counted, because
            // equals against null is false.
            appendResMap(role,roles, orgs,null);
            if(UserUtil.checkRole("ROLE_SYSAUTHROLE_ADMIN")){
                role = roleService.getRoleByAlias("SYSROLE_ADMIN");
                appendResMap(role,roles, orgs,null);
            }
        }

        //获取有效的组织
        List availOrgs = new ArrayList();
        for (SysOrgElement org : orgs) {
            // BooleanUtils.isTrue treats a null availability flag as false, so such organizations
            // are not counted.
            if (org != null && BooleanUtils.isTrue(org.getFdIsAvailable())) {
                availOrgs.add(org);
            }
        }
        return availOrgs.size();
    }


	/**
	 * 按角色含部门列表
	 * @param role
	 * @param roles
	 * @param orgs
	 */
	private void appendResMap(SysAuthRole role, List<SysAuthRole> roles,List<SysOrgElement> orgs,String areaId) {
		// An already visited role returns at once, which also ends the recursion when inherited
		// roles form a cycle.
		if (roles.contains(role)) {
			return;
		}
		if (role == null) {
			return;
		}
		// The role is recorded before its assignments are read, so a role with a null assignment
		// list is still counted but its inherited roles are not walked.
		roles.add(role);
		// 获取此角色所有的机构
		List<SysOrgElement> authOrgs = new ArrayList<SysOrgElement>();
		List<SysAuthUra> authUraList = role.getAuthUra();
		if (authUraList == null) {
			return;
		}
		 for (SysAuthUra authUra : authUraList) {
             SysOrgElement org = authUra.getOrgElement();
             // 如果此分区是选择的分区或此角色不为分区角色
             SysAuthArea authArea = authUra.getAuthArea();
             // An assignment counts when it has no area or when its area id equals areaId.
             if ( (authArea != null && authArea.getFdId().equals(areaId)) || authArea == null ) {
                 authOrgs.add(org);
             }
         }

		 // 过滤重复
		 for (int i = 0; i < authOrgs.size(); i++) {
		     SysOrgElement element = authOrgs.get(i);
		     // Null organizations are skipped and contains detects duplicates, so orgs keeps
		     // first-seen order without repeats.
		     if (element != null && !orgs.contains(element)) {
		         orgs.add(element);
		     }
		 }
		List<SysAuthRole> authRoles = role.getFdRolesInh();
		// Recursion shares the same lists and areaId, so inherited roles add to one depth-first
		// result.
		for(int i = 0; i<authRoles.size(); i++ ){
			appendResMap(authRoles.get(i),roles, orgs,areaId);
		}
	}

}
