/*
 * Removes the roles whose type is not '0' and that have no alias, together with their inheritance,
 * membership and permission rows, using plain SQL through the JdbcTemplate from
 * ConfigurationUtils. queryAreaRoles finds those roles with HQL, and getInClause turns their IDs
 * into a quoted list for the link-table deletes.
 */
package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthTransferCloseDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo;
import com.selnotix.kmss.sys.authorization.util.ConfigurationUtils;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 转入授权所有场所内权限 DAO
 */
public class SysAuthTransferCloseDaoImp extends BaseDaoImp
		implements ISysAuthTransferCloseDao {

	@Override
	public void deleteRoles() {
		JdbcTemplate jdbcTemplate = ConfigurationUtils.getJdbcTemplate();
		Set<SysAuthRoleInfo> roleInfoSet = queryAreaRoles();

		// Nothing is deleted when no role matches. Rows in sys_auth_rra, sys_auth_ura and
		// sys_auth_edt go first, so none is left naming a removed role; the final delete picks
		// roles by the same type and alias test, not by the ID list.
		if (!ArrayUtil.isEmpty(roleInfoSet)) {
			String inClause = getInClause(roleInfoSet);

			// 删除角色有关角色继承
			String sql = new StringBuilder()
					.append("DELETE FROM sys_auth_rra")
					.append(" WHERE fd_roleid IN (").append(inClause)
					.append(")").append(" OR fd_inhroleid IN (")
					.append(inClause).append(")").toString();
			jdbcTemplate.update(sql);
			// 删除角色有关角色成员
			sql = "DELETE FROM sys_auth_ura WHERE fd_roleid IN (" + inClause
					+ ")";
			jdbcTemplate.update(sql);

			// 删除角色有关角色权限
			sql = "DELETE FROM sys_auth_edt WHERE fd_roleid IN (" + inClause
					+ ")";
			jdbcTemplate.update(sql);

			// 删除非系统级且无别名的角色
			sql = new StringBuilder()
					.append("DELETE FROM sys_auth_role WHERE fd_type != '")
					.append("0").append("'")
					.append(" AND fd_alias IS NULL").toString();
			jdbcTemplate.update(sql);
		}
	}

	@Override
	public Set<SysAuthRoleInfo> queryAreaRoles() {

		String hql = new StringBuilder()
				.append("FROM SysAuthRole role WHERE fdType != '")
				.append("0").append("'")
				.append(" AND fdAlias IS NULL").toString();
		List<SysAuthRole> roleList = getHibernateSession().createQuery(hql)
				.list();

		// The TreeSet orders entries by RoleInfoComparator and drops any two it compares as equal.
		Set<SysAuthRoleInfo> resultSet = new TreeSet<SysAuthRoleInfo>(
				RoleInfoComparator.INSTANCE);
		// 调整为前台显示的角色
		for (Iterator<SysAuthRole> itr = roleList.iterator(); itr.hasNext();) {
			SysAuthRole role = itr.next();
			String roleId = role.getFdId();
			String roleName = role.getFdName();

			// 角色名称替换
			if (StringUtil.isNotNull(roleName)
					&& StringUtil.isNotNull(ResourceUtil.getString(roleName))) {
				roleName = ResourceUtil.getString(roleName);
			}

			SysAuthRoleInfo roleInfo = new SysAuthRoleInfo();
			roleInfo.setFdId(roleId);
			roleInfo.setFdName(roleName);

			resultSet.add(roleInfo);
		}

		return resultSet;
	}

	/**
	 * IDs a and b build ,'a','b', and substring(1) drops the leading comma to leave 'a','b'; an
	 * empty set yields null.
	 */
	private String getInClause(Set<SysAuthRoleInfo> roleInfoSet) {
		String inClause = null;
		if (!ArrayUtil.isEmpty(roleInfoSet)) {
			StringBuilder inClauseBuilder = new StringBuilder();
			for (SysAuthRoleInfo roleInfo : roleInfoSet) {
				inClauseBuilder.append(",'").append(roleInfo.getFdId())
						.append("'");
			}
			inClause = inClauseBuilder.substring(1);
		}

		return inClause;
	}
}
