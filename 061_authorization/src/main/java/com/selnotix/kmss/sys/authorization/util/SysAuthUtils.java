/*
 * Static helpers for role-setting screens: they label an org type, merge or prune SysAuthRole
 * lists in place, and group system roles into a per-module map. Module names, role names and
 * descriptions pass through ResourceUtil, so they come out localized.
 */
package com.selnotix.kmss.sys.authorization.util;

import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.util.CollectionUtils;

/**
 * 角色权限调用接口，主要用来给门户，报表，流程等相关角色设置使用
 *
 */
public abstract class SysAuthUtils implements SysOrgConstant {

    /**
     * Codes are the single-bit values 1, 2, 4, 8, 16 and 32, mapped to the org, dept, post,
     * person, group and role resource keys; any other value, including a combination of bits,
     * returns an empty string.
     */
    public static String getOrgTypeName(int orgType, Locale locale) {
		String name = "";
		switch (orgType) {
		case 1:
			name = ResourceUtil.getString("sys-authorization:org.type.org",
					locale);
			break;
		case 2:
			name = ResourceUtil.getString("sys-authorization:org.type.dept",
					locale);
			break;
		case 4:
			name = ResourceUtil.getString("sys-authorization:org.type.post",
					locale);
			break;
		case 8:
			name = ResourceUtil.getString("sys-authorization:org.type.person",
					locale);
			break;
		case 16:
			name = ResourceUtil.getString("sys-authorization:org.type.group",
					locale);
			break;
		case 32:
			name = ResourceUtil.getString("sys-authorization:org.type.role",
					locale);
			break;
		}
		return name;
	}

    /**
     * 将list1中的系统角色合并到list
     * @param fromSysAuthRoles list1
     * @param toSysAuthRoles list
     */
    public static void mergeSysRolesIntoList(List<SysAuthRole> fromSysAuthRoles, List<SysAuthRole> toSysAuthRoles){
        // Either list being null makes this a no-op.
        if (fromSysAuthRoles==null||toSysAuthRoles==null) {
            return;
        }
        for(int i=0;i<fromSysAuthRoles.size();i++) {
            SysAuthRole sysAuthRole = fromSysAuthRoles.get(i);
            // Only system roles are copied, in their input order, and the contains check (using
            // SysAuthRole equality) keeps a role from being added twice.
            if(sysAuthRole.isSysRole() && !toSysAuthRoles.contains(sysAuthRole)) {
                toSysAuthRoles.add(sysAuthRole);
            }
        }
    }

    public static void removeRolesNotInList(List<SysAuthRole> sysAuthRoles, List<SysAuthRole> keepSysAuthRoles) {
        if(sysAuthRoles==null || keepSysAuthRoles == null) {
            return;
        }
        // Removals are collected first and applied afterwards with removeAll, because removing
        // inside the indexed loop would shift the indexes and skip elements.
        List<SysAuthRole> tmpSysAuthRoles = new ArrayList<SysAuthRole>();
        for(int i=0;i<sysAuthRoles.size();i++) {
            SysAuthRole sysAuthRole = sysAuthRoles.get(i);
            if(!keepSysAuthRoles.contains(sysAuthRole)) {
                tmpSysAuthRoles.add(sysAuthRole);
            }
        }
        if(!tmpSysAuthRoles.isEmpty()) {
            sysAuthRoles.removeAll(tmpSysAuthRoles);
        }
    }

    /**
     * 将系统角色合并成模块相关map
     * @param sysAuthRoles 系统角色 list
     * @return 合并后的map
     */
    public static Map<String, Map<String, Map<String, String>>> mergeSysRolesToMap(List<SysAuthRole> sysAuthRoles, Locale locale){
        // LinkedHashMap keeps modules and roles in the order they first appear in the input; an
        // empty or null list returns this empty map.
        Map<String, Map<String, Map<String, String>>> authMap = new LinkedHashMap<String,Map<String,Map<String,String>>>();
        if(CollectionUtils.isEmpty(sysAuthRoles)) {
            return authMap;
        }

        SysConfigs sysConfig=SysConfigs.getInstance();
        Set<String> tripartiteAdminPermissions = null;
        for (SysAuthRole sysAuthRole : sysAuthRoles) {
            //只处理系统角色
            if(!sysAuthRole.isSysRole()) {
                continue;
            }
            String fdModulePath = sysAuthRole.getFdModulePath();
            SysCfgModule sysCfgModule = sysConfig.getModule(fdModulePath);
            if(sysCfgModule==null) {
                continue;
            }
            if(StringUtil.isNull(sysCfgModule.getMessageKey())) {
                continue;
            }
            // With tripartite admin on, the permission set is fetched once and reused for later
            // roles; with it off, a new empty set is used, so no role is skipped on this ground.
            if(TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
                // 获取所有三员管理员的角色名：
				if (tripartiteAdminPermissions == null) {
					tripartiteAdminPermissions = TripartiteAdminUtil
							.getAllTripartiteAdminPermissions(null);
				}
            }else {
                tripartiteAdminPermissions = new HashSet<String>();
            }
            // Roles whose alias appears in the tripartite admin permission set are left out of the
            // map.
            if(tripartiteAdminPermissions.contains(sysAuthRole.getFdAlias())) {
                continue;
            }
            //权限角色的key,使用“模块路径_模块名称”做为key
            String key = sysCfgModule.getUrlPrefix()+"_"+ResourceUtil.getString(sysCfgModule.getMessageKey(), locale);
            Map<String, Map<String, String>> moduleAuths = authMap.get(key);
            Map<String, String> oneAuthMap = new HashMap<String, String>();
            oneAuthMap.put("id", sysAuthRole.getFdId());
            oneAuthMap.put("name", ResourceUtil.getString(sysAuthRole.getFdName(),locale));
            oneAuthMap.put("desc", ResourceUtil.getString(sysAuthRole.getFdDescription(),locale));
            if(moduleAuths==null) {
                moduleAuths = new LinkedHashMap<String, Map<String,String>>();
            }
            moduleAuths.put(sysAuthRole.getFdId(), oneAuthMap);
            // Storing the map again each time is harmless for an existing group, since it is the
            // same map object.
            authMap.put(key, moduleAuths);
        }
        return authMap;
    }

    /**
      * 若角色名为资源key，返回对应的资源文本，否则原样返回
      * @param roleName
      * @return
      */
    public static String getResourceName(String roleName) {
        // A null or empty name is returned as is; otherwise the name is treated as a resource key
        // and kept unchanged when the lookup gives no text.
        if(StringUtil.isNotNull(roleName))  {
            if(StringUtil.isNotNull(ResourceUtil.getString(roleName))) {
                roleName = ResourceUtil.getString(roleName);
            }
        }
        return roleName;
    }

}
