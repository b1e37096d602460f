/*
 * Reads role ids and role aliases for a list of organization-element ids, using native SQL over
 * the modeling_auth_* tables in batches. getRoleAliasesByOrgIds calls getRoleIdsByOrgIds, looks up
 * aliases through modeling_auth_rra, then appends business-admin role names built from
 * modeling_app_bus_admin. Role ids are widened through a child-to-parent-roles map taken from
 * KmssCache under "roleInhMap" and built from the database only on a cache miss. On add, the
 * creation time and creator are filled in when absent.
 */
package com.selnotix.kmss.sys.modeling.auth.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.modeling.auth.dao.ISysModelingAuthRoleDao;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 自定义应用角色Dao
 * 
 */
public class SysModelingAuthRoleDaoImp extends ModelingBaseDaoImp
		implements ISysModelingAuthRoleDao {

	/**
	 * Defaults are applied only to null fields, so a creation time or creator set by the caller is
	 * kept.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysModelingAuthRole sysAuthRole = (SysModelingAuthRole) modelObj;
		if (sysAuthRole.getDocCreateTime() == null) {
			sysAuthRole.setDocCreateTime(new Date());
		}
		if (sysAuthRole.getFdCreator() == null) {
			sysAuthRole.setFdCreator(UserUtil.getUser());
		}
		return super.add(modelObj);
	}

	/**
	 * @return Map<子角色， List<父角色>>
	 */
	private Map getRoleInhMap(){
		// The map is built from every row of modeling_auth_rra on first use and then reused, so it
		// reflects that table as it stood when the cache entry was filled.
		KmssCache cache=new KmssCache(SysModelingAuthRole.class);
		Map roleInhMap = (Map) cache.get("roleInhMap");
		if(roleInhMap==null){
		    roleInhMap = HQLUtil.buildManyToManyIDMap(this.getHibernateSession(),
					"select fd_roleid,fd_inhroleid from modeling_auth_rra");
			cache.put("roleInhMap",roleInhMap);
		}
		return roleInhMap;
	}
	
	/**
	 * 取得角色别名列表，含业务管理员角色
	 */
	@Override
	public List getRoleAliasesByOrgIds(List orgIds) throws Exception {
		List returnList = new ArrayList();
		List rtnList = getRoleIdsByOrgIds(orgIds);
		if (!rtnList.isEmpty()) {
		HQLWrapper hqlWrapper = null;
		String sql = null;
		List paramList = new ArrayList();
		// Batching sends 1501 ids per query: the else branch runs when paramList already holds
		// 1500 and adds one more. For 3200 ids this gives batches of 1501, 1501 and 198.
		int commitLength = 1500;
		for (int i = 0; i < rtnList.size(); i++) {
			// The second test flushes the last, partial batch when the final element is reached.
			if (commitLength != paramList.size() && i + 1 != rtnList.size()) {
				paramList.add(rtnList.get(i));
			} else {
				paramList.add(rtnList.get(i));
				hqlWrapper = HQLUtil.buildPreparedLogicIN("fd_roleid",
						"sysAuthRole0_", paramList);
				// Aliases are taken from roles listed as fd_inhroleid for the given role ids, and
				// null aliases are skipped. Results are appended per batch with no de-duplication.
				sql = "select fd_alias from modeling_auth_role where fd_alias is not null and  fd_id in(select fd_inhroleid from modeling_auth_rra where "
						+ hqlWrapper.getHql() + ")";
				returnList.addAll(
						HQLUtil.setParameters(this.getHibernateSession().createSQLQuery(sql),
								hqlWrapper.getParameterList()).list());
				paramList.clear();
			}
		}
		}
		// Business-admin names are appended even when no role ids were found, because they are
		// derived from orgIds directly.
		returnList.addAll(getRoleAliasesWithBusinessAdmin(orgIds));
		return returnList;
	}
	
	/**
	 * 根据OrgIds取得角色Ids（含继承的角色）
	 */
	@Override
	public List getRoleIdsByOrgIds(List orgIds) throws Exception {
		List rtnList = new ArrayList();
		List roleIdList = null;
		// An empty orgIds gives an empty list, while a null orgIds throws NullPointerException
		// here.
		if (!orgIds.isEmpty()) {
		HQLWrapper hqlWrapper = null;
		StringBuilder sqlBuilder = null;
		List paramList = new ArrayList();
		int commitLength = 1500;
		// 遍历orgIds
		for (int i = 0; i < orgIds.size(); i++) {
			// 分批查询
			if (commitLength != paramList.size() && i + 1 != orgIds.size()) {
				paramList.add(orgIds.get(i));
			} else {
				paramList.add(orgIds.get(i));
				hqlWrapper = HQLUtil.buildPreparedLogicIN("fd_orgelementid",
						"sysAuthUra0_", paramList);
				sqlBuilder = new StringBuilder();
				// DISTINCT applies within one batch only, so a role id can repeat across batches.
				sqlBuilder.append("select distinct fd_roleid from modeling_auth_ura where ")
						.append(hqlWrapper.getHql());
				// 提交查询
				roleIdList = HQLUtil
						.setParameters(
								this.getHibernateSession().createSQLQuery(sqlBuilder.toString()),
								hqlWrapper.getParameterList())
						.list();
				// Each batch's role ids are widened with their inherited roles using the cached
				// map before being added.
				rtnList.addAll(HQLUtil.fetchManyToManyIDList(roleIdList,
						getRoleInhMap()));
				paramList.clear();
			}
		}
		return rtnList;
		}
		return rtnList;
	}

	/**
	 * Uses the same 1501-id batching to find apps where any given org id is a business admin. Each
	 * app id a1 becomes "ROLE_MODELING_BUSINESS_ADMIN_a1".
	 */
	private List getRoleAliasesWithBusinessAdmin(List orgIds) throws Exception {
		List rtnList = new ArrayList();
		List roleIdList = null;
		if (!orgIds.isEmpty()) {
			HQLWrapper hqlWrapper = null;
			StringBuilder sqlBuilder = null;
			List paramList = new ArrayList();
			int commitLength = 1500;
			// 遍历orgIds
			for (int i = 0; i < orgIds.size(); i++) {
				// 分批查询
				if (commitLength != paramList.size() && i + 1 != orgIds.size()) {
					paramList.add(orgIds.get(i));
				} else {
					paramList.add(orgIds.get(i));
					hqlWrapper = HQLUtil.buildPreparedLogicIN("auth_bus_admin_id",
							"sysAuthUra0_", paramList);
					sqlBuilder = new StringBuilder();
					sqlBuilder.append("select distinct fd_app_id from modeling_app_bus_admin where ")
							.append(hqlWrapper.getHql());
					// 提交查询
					roleIdList = HQLUtil
							.setParameters(
									this.getHibernateSession().createSQLQuery(sqlBuilder.toString()),
									hqlWrapper.getParameterList())
							.list();
					for (int j = 0; j < roleIdList.size(); j++) {
						rtnList.add("ROLE_MODELING_BUSINESS_ADMIN_"+roleIdList.get(j));
					}
					paramList.clear();
				}
			}
			return rtnList;
		}
		return rtnList;
	}
}
