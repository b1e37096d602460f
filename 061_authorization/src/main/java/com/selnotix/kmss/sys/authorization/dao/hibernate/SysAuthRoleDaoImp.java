/*
 * Reads the role IDs and aliases granted to organisation elements from the membership table with
 * native SQL, optionally narrowed by area, and widens each result with inherited roles. The
 * role-to-inherited-roles map is loaded from sys_auth_rra once and kept in a KmssCache keyed by
 * SysAuthRole, so every ID lookup shares it. add stamps create time and creator only when they are
 * unset.
 */
package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthRoleDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.springframework.util.Assert;

/**
 * 系统角色 DAO
 */
public class SysAuthRoleDaoImp extends BaseDaoImp
		implements ISysAuthRoleDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysAuthRole sysAuthRole = (SysAuthRole) modelObj;
		// 添加，设置创建时间
		if (sysAuthRole.getDocCreateTime() == null) {
			sysAuthRole.setDocCreateTime(new Date());
		}
		// 添加，设置创建者
		if (sysAuthRole.getFdCreator() == null) {
			sysAuthRole.setFdCreator(UserUtil.getUser());
		}
		return super.add(modelObj);
	}

	/**
	 * 角色角色关系缓存
	 * 
	 * @return <String、String[]> 角色ID、继承角色IDs Map
	 */
	private Map getRoleInhMap() {
		// On a cache miss the map is rebuilt from sys_auth_rra and stored; later calls reuse the
		// cached map, so table changes show only once that cache entry is replaced.
		KmssCache cache = new KmssCache(SysAuthRole.class);
		Map roleInhMap = (Map) cache.get("roleInhMap");
		if (roleInhMap == null) {
			roleInhMap = HQLUtil.buildManyToManyIDMap(getHibernateSession(),
					"select fd_roleid,fd_inhroleid from sys_auth_rra");
			cache.put("roleInhMap", roleInhMap);
		}
		return roleInhMap;
	}

	@Override
	public List getRoleAliasesByOrgIds(List orgIds, String areaId)
			throws Exception {
		List<String> rtnList = getRoleIdsByOrgIds(orgIds, areaId);
		List<String> roles = new ArrayList<String>();
		if (!rtnList.isEmpty()) {
			// The role IDs are split by ArrayUtil.averageAssign with 1000, and one native query
			// runs per group; roles without an alias are left out.
			List<List<String>> list = ArrayUtil.averageAssign(rtnList, 1000);
			for (List ids : list) {
				String sql = "select fd_alias from sys_auth_role where fd_alias is not null and fd_id in (:ids)";
				List<String> roleList = getHibernateSession().createNativeQuery(sql).setParameterList("ids", ids).list();
				roles.addAll(roleList);
			}
		}
		return roles;
	}

	@Override
	public List getRoleIdsByOrgIds(List orgIds, String areaId) throws Exception {
		List rtnList;
		// An empty org list returns an empty list without querying; a null list throws
		// NullPointerException.
		if (!orgIds.isEmpty()) {
			HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(
					"fd_orgelementid", "sysAuthUra0_", orgIds);
			Session session = getHibernateSession();
			StringBuilder sqlBuilder = new StringBuilder()
					.append("select distinct fd_roleid from sys_auth_ura where ")
					.append(hqlWrapper.getHql());

			// With areas enabled, the area clause is appended and its parameters are moved into
			// the main wrapper, so one parameter list binds the whole query; otherwise only rows
			// with no area count.
			if (ISysAuthConstant.IS_AREA_ENABLED) {
				HQLWrapper areaHqlWrapper = buildAreaHQLWrapper(areaId);
				if (areaHqlWrapper != null) {
					sqlBuilder.append(areaHqlWrapper.getHql());
					for (HQLParameter para : areaHqlWrapper
							.getParameterList()) {
						hqlWrapper.setParameter(para);
					}
				}
			} else {
				sqlBuilder.append(" and fd_areaid is null");
			}

			rtnList = HQLUtil
					.setParameters(session.createNativeQuery(sqlBuilder.toString()),
							hqlWrapper.getParameterList())
					.list();
			// 完成继承角色
			rtnList = HQLUtil.fetchManyToManyIDList(rtnList, getRoleInhMap());
		} else {
			rtnList = new ArrayList();
		}
		return rtnList;
	}

	private HQLWrapper buildAreaHQLWrapper(String areaId) throws Exception {
		HQLWrapper hqlWrapper = null;
		StringBuilder areaSql = new StringBuilder();
		// 获取上层场所
		String[] areaIds = SysAuthAreaHelper.getUpperAreaId(areaId, true);
		if (areaIds == null || areaIds.length < 1) {
			// 场所为空，查询场所为空的定义记录
			hqlWrapper = new HQLWrapper();
			areaSql.append(" and fd_areaid is null");
		} else {
			// 在场外或在上层场所中
			List<String> areaIdList = Arrays.asList(areaIds);
			hqlWrapper = HQLUtil.buildPreparedLogicIN("fd_areaid",
					"sysAuthArea0_", areaIdList);
			areaSql.append(" and (").append(hqlWrapper.getHql())
					.append(" or fd_areaid is null)");
		}
		// The wrapper's HQL is replaced by the full ' and (...)' fragment while its parameters
		// stay, so the caller can append getHql directly.
		hqlWrapper.setHql(areaSql.toString());
		return hqlWrapper;
	}

	@Override
	public List<String> getAreaRoleIdsByAreaIds(List<String> areaIds)
			throws Exception {
		// Assert.notEmpty throws IllegalArgumentException for a null or empty list.
		Assert.notEmpty(areaIds, "场所Ids不能为空");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysAuthRole.fdId");
		hqlInfo.setJoinBlock("inner join sysAuthRole.authUra saa");
		HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN("saa.authArea.fdId",
				"sysAuthRole0_", areaIds);
		hqlInfo.setWhereBlock(hqlWrapper.getHql());
		hqlInfo.setParameter(hqlWrapper.getParameterList());
		List<?> rtnList = findList(hqlInfo);
		return HQLUtil.fetchManyToManyIDList(rtnList, getRoleInhMap());
	}

	@Override
	public List<String> getAreaRoleIdsByAreaId(String areaId)
			throws Exception {
		// Same query for a single area; a null or empty ID fails Assert.hasLength.
		Assert.hasLength(areaId, "场所ID不能为空");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysAuthRole.fdId");
		hqlInfo.setJoinBlock("inner join sysAuthRole.authUra saa");
		hqlInfo.setWhereBlock("saa.authArea.fdId = :areaId");
		hqlInfo.setParameter("areaId", areaId);
		List<?> rtnList = findList(hqlInfo);
		return HQLUtil.fetchManyToManyIDList(rtnList, getRoleInhMap());
	}
}
