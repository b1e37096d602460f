/*
 * Declares role lookups on top of the base service and the system-init hook. They cover aliases
 * and ids of roles held by org ids within one user area, a role by alias, and area role ids for
 * one or several areas. They also cover nested maps of system and template role details for a
 * locale, and deletion with the user's area passed in.
 */
package com.selnotix.kmss.sys.authorization.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IKmssSystemInitBean;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface ISysAuthRoleService extends IBaseService, IKmssSystemInitBean {

    /**
     * 获取orgIds对应的角色roleIds中，与userAreaId相等的角色别名列表
     * 
     * @param orgIds
     * @param userAreaId
     * @return
     * @throws Exception
     */
    public List getRoleAliasesByOrgIds(List orgIds, String userAreaId)
            throws Exception;

    /**
     * Same alias lookup, but also given the person the org ids belong to.
     */
    public List getRoleAliasesByOrgIds(SysOrgPerson sysOrgPerson, List orgIds, String userAreaId)
            throws Exception;

    public SysAuthRole getRoleByAlias(String alias) throws Exception;

    public List getRoleIdsByOrgIds(List orgIds, String userAreaId)
            throws Exception;

    /**
     * 获取领域角色Ids
     * 
     * @param areaIds
     * @return
     * @throws Exception
     */
    public List<String> getAreaRoleIdsByAreaIds(List<String> areaIds)
            throws Exception;
    
    /**
     * Single-area form of getAreaRoleIdsByAreaIds.
     */
    public List<String> getAreaRoleIdsByAreaId(String areaId)
            throws Exception;

    /**
     * 获取模板类角色等信息
     * 
     * @return
     */
    public Map<String, Map<String, Map<String, String>>> getSystemRoleMap(String loadType, Locale locale) throws Exception;

    public Map<String, Map<String, Map<String, String>>> getTemplateRoleMap(Locale locale, String moduleName) throws Exception;
    
    /**
     * Deletes several roles, or one role in the next overload, with the user's area passed
     * alongside.
     */
    public void delete(String[] ids, String userAreaId) throws Exception;
    
    public void delete(String id, String userAreaId) throws Exception;
}
