/*
 * Finds and deletes role-inheritance links in sys_auth_rra that join a type '0' role to a role of
 * another type. It also finds and deletes user-role links in sys_auth_ura for non-type-'0' roles
 * that have no area. The select conditions in queryInhRoleIds and queryUra match the delete
 * conditions in deleteRoleRelation, so the query results list the rows that the delete removes.
 * queryInhRoles loads the names and aliases of the roles involved in one IN query. It then builds
 * one SysAuthRoleInfo per inheriting role, with a bracketed list of the roles it inherits and a
 * view URL.
 */
package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthTransferOpenDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo;
import com.selnotix.kmss.sys.authorization.util.ConfigurationUtils;
import com.selnotix.kmss.sys.authorization.util.SysAuthUtils;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.jdbc.core.JdbcTemplate;

public class SysAuthTransferOpenDaoImp extends BaseDaoImp implements ISysAuthTransferOpenDao {

	@Override
	public void deleteRoleRelation() {
		// The three deletes run one after another through JdbcTemplate and are independent of each
		// other. None of them depends on rows that another one removes.
		JdbcTemplate jdbcTemplate = ConfigurationUtils.getJdbcTemplate();

		// 删除通用角色与非通用角色之间的继承关系
		String sql = "DELETE FROM " + "sys_auth_rra" + " WHERE fd_roleid"
				+ " IN (SELECT fd_id FROM " + "sys_auth_role"
				+ " WHERE fd_type = '" + "0"
				+ "') AND fd_inhroleid IN (SELECT fd_id FROM "
				+ "sys_auth_role" + " WHERE fd_type != '"
				+ "0" + "')";
		// This removes links where the inheriting role has type '0' and the inherited role does
		// not. The next statement removes the opposite direction, so links both ways are cleared.
		jdbcTemplate.update(sql);

		sql = "DELETE FROM " + "sys_auth_rra" + " WHERE fd_roleid IN "
				+ "(SELECT fd_id FROM " + "sys_auth_role"
				+ " WHERE fd_type != '" + "0" + "') AND "
				+ "fd_inhroleid IN (SELECT fd_id FROM " + "sys_auth_role" +
				" WHERE fd_type = '" + "0" + "')";
		jdbcTemplate.update(sql);

		// 删除非通用角色下未指定场所的用户、角色对应关系
		sql = "DELETE FROM " + "sys_auth_ura" + " WHERE fd_roleid IN " +
				"(SELECT fd_id FROM " + "sys_auth_role" + " WHERE fd_type != '"
				+ "0" + "') and fd_areaid IS NULL";
		// Only user-role rows with a null area are removed, so rows that name an area stay for
		// non-type-'0' roles.
		jdbcTemplate.update(sql);
	}

	@Override
	public Set<SysAuthRoleInfo> queryInhRoles() {
		// In a TreeSet, RoleInfoComparator alone decides ordering and duplicates, not equals.
		Set<SysAuthRoleInfo> resultSet = new TreeSet<SysAuthRoleInfo>(
				RoleInfoComparator.INSTANCE);
		List<Object[]> inhRoleList = queryInhRoleIds();
		// An empty link list returns the empty set without building the role query.
		// buildQueryRoleSql needs at least one row, because its substring(1) call assumes a
		// leading comma.
		if (!ArrayUtil.isEmpty(inhRoleList)) {
			// 查询涉及的角色信息
			// 第一列 fd_id
			// 第二列 fd_name
			// 第三列 fd_alias
			String sql = buildQueryRoleSql(inhRoleList);
			List<Object[]> roleList = getHibernateSession()
					.createNativeQuery(sql).list();
			Map<String, SysAuthRoleInfo> roleMap = transform(roleList);

			SysAuthRoleInfo roleInfo = null;
			String roleName, rolePath, inhRoleName;
			String roleId, inhRoleId;
			Iterator<Object[]> itr = inhRoleList.iterator();
			while (itr.hasNext()) {
				Object[] rowData = itr.next();
				roleId = toString(rowData[0]);
				// roleInfo is reused for three things: first the inheriting role's map entry, then
				// the inherited role's entry, and finally the entry kept in resultSet.
				roleInfo = roleMap.get(roleId);
				roleName = roleInfo.getFdName();
				rolePath = roleInfo.getFdPath();
				inhRoleId = toString(rowData[1]);
				roleInfo = roleMap.get(inhRoleId);
				inhRoleName = roleInfo.getFdName();
				// desc格式： [角色2][角色3] 表示上级继承角色包括： 角色2、 角色3，角色2是角色1的上级，角色3也是角色1的上级
				StringBuilder descBuilder = new StringBuilder();
				// A second link for the same role appends to its desc. For example, links (A,B)
				// then (A,C) give A the desc "[B][C]", in the order of inhRoleList.
				roleInfo = getRoleInfo(resultSet, roleId);
				if (roleInfo == null) {
					roleInfo = new SysAuthRoleInfo();
					roleInfo.setFdId(roleId);
					roleInfo.setFdName(roleName);
					roleInfo.setFdPath(rolePath);
					descBuilder.append("[").append(inhRoleName)
							.append("]");
					roleInfo.setDesc(descBuilder.toString());
					resultSet.add(roleInfo);
				} else {
					String desc = roleInfo.getDesc();
					if (StringUtil.isNotNull(desc)) {
						descBuilder.append(desc);
					}
					descBuilder.append("[").append(inhRoleName)
							.append("]");
					roleInfo.setDesc(descBuilder.toString());
				}
			}
			return resultSet;
		}
		return resultSet;
	}

	@Override
	public Set<SysAuthRoleInfo> queryUra() {
		// 获取角色关联用户的角色ID
		String sql = "SELECT ura.fd_roleid, role.fd_name FROM " + "sys_auth_role"
				+ " role, " + "sys_auth_ura" + " ura WHERE "
				+ "role.fd_id=ura.fd_roleid AND role.fd_type != '"
				+ "0" + "' AND ura.fd_areaid IS NULL";
		List<Object[]> roleList =
				getHibernateSession().createNativeQuery(sql).list();
		Set<SysAuthRoleInfo> resultSet = new TreeSet<SysAuthRoleInfo>(
				RoleInfoComparator.INSTANCE);
		String roleId, roleName;
		Iterator<Object[]> itr = roleList.iterator();
		SysAuthRoleInfo roleInfo;
		while (itr.hasNext()) {
			Object[] rowData = itr.next();
			roleId = toString(rowData[0]);
			roleName = toString(rowData[1]);
			// The stored name is treated as a resource key. It is replaced only when ResourceUtil
			// returns non-empty text for it; otherwise the raw name is kept.
			if (StringUtil.isNotNull(roleName) && StringUtil.isNotNull(ResourceUtil.getString(roleName))) {
				roleName = ResourceUtil.getString(roleName);
			}
			roleInfo = new SysAuthRoleInfo();
			roleInfo.setFdId(roleId);
			roleInfo.setFdName(roleName);
			resultSet.add(roleInfo);
		}
		return resultSet;
	}

	private SysAuthRoleInfo getRoleInfo(Set<SysAuthRoleInfo> resultSet,
			String roleId) {
		// This is a linear scan by fdId, run once per link, so the cost grows with the number of
		// result roles times the number of links.
		Iterator iterator = resultSet.iterator();
		while (iterator.hasNext()) {
			SysAuthRoleInfo roleInfo = (SysAuthRoleInfo) iterator.next();
			if (roleInfo.getFdId().equals(roleId)) {
				return roleInfo;
			}
		}
		return null;
	}

	private List<Object[]> queryInhRoleIds() {
		List<Object[]> inhRoleList = new ArrayList<Object[]>();
		String sql = "SELECT fd_roleid, fd_inhroleid FROM "
				+ "sys_auth_rra" + " WHERE fd_roleid"
				+ " IN (SELECT fd_id FROM " + "sys_auth_role"
				+ " WHERE fd_type = '" + "0"
				+ "') AND fd_inhroleid IN (SELECT fd_id FROM "
				+ "sys_auth_role" + " WHERE fd_type != '"
				+ "0" + "')";
		// The first list holds type-'0' roles that inherit non-type-'0' roles; the second list
		// holds the reverse. They are concatenated in that order, and that order fixes the bracket
		// order in the descs.
		List<Object[]> inhAreaRoleList =
				getHibernateSession().createNativeQuery(sql).list();
		sql = "SELECT fd_roleid, fd_inhroleid FROM " + "sys_auth_rra"
				+ " WHERE fd_roleid IN (SELECT fd_id FROM "
				+ "sys_auth_role" + " WHERE fd_type != '"
				+ "0" + "') AND "
				+ "fd_inhroleid IN (SELECT fd_id FROM " + "sys_auth_role" +
				" WHERE fd_type = '" + "0" + "')";
		List<Object[]> inhCommonRoleList =
				getHibernateSession().createNativeQuery(sql).list();
		if (!ArrayUtil.isEmpty(inhAreaRoleList)) {
			inhRoleList.addAll(inhAreaRoleList);
		}
		if (!ArrayUtil.isEmpty(inhCommonRoleList)) {
			inhRoleList.addAll(inhCommonRoleList);
		}
		return inhRoleList;
	}

	private String buildQueryRoleSql(List<Object[]> roleList) {

		String inClause;
		StringBuilder inClauseBuilder = new StringBuilder();

		// Both ids of every pair go into a set, so each role is queried once. For example, pairs
		// (A,B) and (A,C) give ",'A','B','C'", in whatever order the HashSet iterates.
		// substring(1) then drops the leading comma.
		Set<String> roleIdSet = new HashSet<String>();
		Iterator<Object[]> itr = roleList.iterator();
		while (itr.hasNext()) {
			Object[] row = itr.next();
			roleIdSet.add(toString(row[0]));
			roleIdSet.add(toString(row[1]));
		}
		for (String roleId : roleIdSet) {
			inClauseBuilder.append(",'").append(roleId).append("'");
		}
		inClause = inClauseBuilder.substring(1);

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT fd_id, fd_name, fd_alias FROM ")
				.append("sys_auth_role")
				.append(" WHERE fd_id in (").append(inClause).append(")");
		return sqlBuilder.toString();
	}

	/**
	 * 将角色信息的list转为map
	 */
	private Map<String, SysAuthRoleInfo> transform(List<Object[]> roleList) {
		// The map is keyed by fd_id so that queryInhRoles can look up both ends of each link.
		// Names pass through SysAuthUtils.getResourceName.
		Map<String, SysAuthRoleInfo> roleMap = new HashMap<String, SysAuthRoleInfo>();
		// 第一列 fd_id
		// 第二列 fd_name
		// 第三列 fd_alias
		Iterator<Object[]> itr = roleList.iterator();
		String roleId, roleName, roleAlias;
		SysAuthRoleInfo roleInfo;
		while (itr.hasNext()) {
			Object[] rowData = itr.next();
			roleId = toString(rowData[0]);
			roleName = SysAuthUtils.getResourceName(
					toString(rowData[1]));
			roleAlias = toString(rowData[2]);
			roleInfo = new SysAuthRoleInfo();
			roleInfo.setFdId(roleId);
			roleInfo.setFdName(roleName);
			roleInfo.setFdPath(getUrlPath(roleAlias, roleId));
			roleMap.put(roleId, roleInfo);
		}
		return roleMap;
	}

	private String getUrlPath(String roleAlias, String roleId) {
		String roleUrl = null;
		// 通用角色
		if (StringUtil.isNull(roleAlias)) {
			roleUrl = new
					// 通用角色
					StringBuilder(
							"sys/authorization/sys_auth_role/sysAuthRole.do?method=view&fdId=")
							.append(roleId)
							.toString();
		} else {
			roleUrl = new

					// 系统角色
					StringBuilder(
							"sys/authorization/sys_auth_sys_role/sysAuthSysRole.do?method=view&fdId=")
							.append(roleId)
							.toString();
		}
		return roleUrl;
	}

	/**
	 * Null is kept as null instead of becoming the text "null", so the StringUtil null checks
	 * still work.
	 */
	private String toString(Object obj) {
		String str = null;
		if (obj != null) {
			str = obj.toString();
		}
		return str;
	}

}
