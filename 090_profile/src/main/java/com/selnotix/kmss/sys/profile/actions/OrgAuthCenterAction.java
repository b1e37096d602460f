/*
 * Builds the JSON summary for the organization and authorization overview: counts of organization
 * elements, role lines, administrators, roles and system authorization roles. Each service is
 * fetched from the Spring context on first use and cached in a field. overview gathers every count
 * in a fixed order, wraps each as a name, icon and number entry, and writes the result straight to
 * the response. The JSON has two arrays, "organizational" and "auth", whose entry order follows
 * the add calls.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthResearchService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.service.ISysOrgRoleConfService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class OrgAuthCenterAction extends ExtendAction {

	private Log logger = LogFactory.getLog(this.getClass());

	private ISysOrgCoreService sysOrgCoreService;

	private ISysAuthRoleService sysAuthRoleService;

	protected ISysOrgRoleConfService sysOrgRoleConfService;

	private DataSource dataSource;

	/**
	 * Null until getResearchService first runs; the other service fields follow the same lazy
	 * pattern through their getters.
	 */
	private ISysAuthResearchService researchService = null;

	public ISysAuthResearchService getResearchService() {
		if (researchService == null) {
			researchService = (ISysAuthResearchService) getBean("sysAuthResearchService");
		}
		return researchService;
	}

	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	public ISysAuthRoleService getSysAuthRoleService() {
		if (sysAuthRoleService == null) {
			sysAuthRoleService = (ISysAuthRoleService) SpringBeanUtil
					.getBean("sysAuthRoleService");
		}
		return sysAuthRoleService;
	}

	public ISysOrgRoleConfService getSysOrgRoleConfService() {
		if (sysOrgRoleConfService == null) {
			sysOrgRoleConfService = (ISysOrgRoleConfService) SpringBeanUtil
					.getBean("sysOrgRoleConfService");
		}
		return sysOrgRoleConfService;
	}

	public DataSource getDataSource() {
		if (dataSource == null) {
			dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		}
		return dataSource;
	}

	/**
	 * Returns null: no base service backs this action, and each handler here reaches its services
	 * through the lazy getters.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * Collects six organizational counts and three authorization counts, then writes them as one
	 * JSON object; it returns nothing, so the response body is the whole reply.
	 */
	public void overview(ActionMapping mapping, ActionForm form,
						 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject obj = new JSONObject();
		JSONArray organizational = new JSONArray();
		JSONArray auth = new JSONArray();
		JSONObject org = new JSONObject();
		// The other getAllCount calls differ only in their numeric argument, label key and icon;
		// each yields one entry in the organizational array.
		int orgCount = getSysOrgCoreService().getAllCount(1);
		org.put("name", ResourceUtil
				.getString("sys-profile:sys.profile.org.overview.organizational"));
		org.put("icon", "lui_icon_m_profile_04");
		org.put("number", orgCount);
		organizational.add(org);
		JSONObject dept = new JSONObject();
		int deptCount = getSysOrgCoreService().getAllCount(2);
		dept.put("name", ResourceUtil
				.getString("sys-profile:sys.profile.org.overview.dept"));
		dept.put("icon", "lui_icon_m_profile_02");
		dept.put("number", deptCount);
		organizational.add(dept);
		JSONObject person = new JSONObject();
		int personCount = getSysOrgCoreService().getAllCount(8);
		person.put("name", ResourceUtil
				.getString("sys-profile:sys.profile.org.overview.person"));
		person.put("icon", "lui_icon_m_profile_05");
		person.put("number", personCount);
		organizational.add(person);
		JSONObject group = new JSONObject();
		int groupCount = getSysOrgCoreService().getAllCount(16);
		group.put("name", ResourceUtil
				.getString("sys-profile:sys.profile.org.overview.group"));
		group.put("icon", "lui_icon_m_profile_03");
		group.put("number", groupCount);
		organizational.add(group);
		JSONObject roleLine = new JSONObject();
		// Counted by loading every available role-line configuration and taking the list size, not
		// by a count query.
		int roleLineCount = getSysOrgRoleConfService().findList(
				"sysOrgRoleConf.fdIsAvailable = true", null).size();
		roleLine.put("name", ResourceUtil
				.getString("sys-profile:sys.profile.org.overview.roleLine"));
		roleLine.put("icon", "lui_icon_m_profile_07");
		roleLine.put("number", roleLineCount);
		organizational.add(roleLine);
		JSONObject post = new JSONObject();
		int postCount = getSysOrgCoreService().getAllCount(4);
		post.put("name", ResourceUtil
				.getString("sys-profile:sys.profile.org.overview.post"));
		post.put("icon", "lui_icon_m_profile_06");
		post.put("number", postCount);
		organizational.add(post);

		JSONObject admin = new JSONObject();
		// Fixed at 3 when tripartite administration is enabled; otherwise the research service
		// computes the count for the current request.
		int adminCount = 3;
		if (!TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
			adminCount = getResearchService()
					.getAdminCount(new RequestContext(request));
		}
		admin.put("name", ResourceUtil
				.getString("sys-profile:sys.profile.org.overview.admin"));
		admin.put("icon", "lui_icon_m_profile_01");
		admin.put("number", adminCount);
		auth.add(admin);
		JSONObject role = new JSONObject();
		// 有授权区域时，只统计该区域内的角色及通用角色
		HQLInfo hqlInfo = new HQLInfo();
		// Roles with an alias are left out here; they are counted separately as system
		// authorization roles below.
		StringBuffer whereBf = new StringBuffer();
		whereBf.append("sysAuthRole.fdAlias is null");
		String areaId = UserUtil.getKMSSUser().getAuthAreaId();
		if (StringUtil.isNotNull(areaId)) {
			// HQL's and binds tighter than or, so with an area the filter reads: no alias and
			// (type 1 linked to this area, or type 2). Example: a type-1 role linked only to
			// another area is dropped, while every unaliased type-2 role stays.
			whereBf.append(" and (sysAuthRole.fdType = :type1");
			hqlInfo.setParameter("type1", "1");
			hqlInfo.setJoinBlock("left join sysAuthRole.authUra saa");
			whereBf.append(" and saa.authArea.fdId = :areaId");
			hqlInfo.setParameter("areaId", areaId);
			whereBf.append(" or sysAuthRole.fdType = :type2)");
			hqlInfo.setParameter("type2", "2");
		}
		hqlInfo.setWhereBlock(whereBf.toString());
		// The role total is the size of this result list, so how rows repeated by the left join
		// are collapsed decides the number.
		hqlInfo.setDistinctType(1);
		List roleList = getSysAuthRoleService().findValue(hqlInfo);
		role.put("name", ResourceUtil
				.getString("sys-profile:sys.profile.org.overview.role"));
		role.put("icon", "lui_icon_m_profile_07");
		role.put("number", roleList.size());
		auth.add(role);
		JSONObject sysauth = new JSONObject();
		// A count(*) projection returns a one-element list; its first element is the number of
		// aliased roles.
		List<Long> sysauthList = getSysAuthRoleService().findValue(
				"count(*)", "sysAuthRole.fdAlias is not null", null);
		sysauth
				.put("name", ResourceUtil
						.getString("sys-profile:sys.profile.org.overview.sysauth"));
		sysauth.put("icon", "lui_icon_m_profile_08");
		sysauth.put("number", sysauthList.get(0));
		auth.add(sysauth);
		obj.put("organizational", organizational);
		obj.put("auth", auth);

		// Content type and encoding are set before getWriter so the writer encodes the JSON as
		// UTF-8.
		response.setHeader("content-type", "application/json;charset=utf-8");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(obj);
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 * Runs the given SQL and returns the first column of the first row as an int; it returns 0
	 * when there is no row or when any exception is thrown, which is logged rather than rethrown.
	 */
	private int getAdminCount(String sql) {
		int count = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (Exception e) {
			logger.error(e);
		} finally {
			// Closed in reverse order of opening inside finally, so the connection is released
			// even after a failure; each close call accepts null for steps that never ran.
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
		return count;
	}
}
