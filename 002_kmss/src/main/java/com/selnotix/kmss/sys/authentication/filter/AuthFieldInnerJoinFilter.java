/*
 * Builds an HQL fragment that limits a query to records whose permission fields contain the
 * current user or one of the user's organizations. The parameterless getAuthHQLInfo picks which
 * field list applies based on the user's roles. The two-argument one turns that list into join and
 * where blocks and stores them on the FilterContext.
 */
package com.selnotix.kmss.sys.authentication.filter;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限字段过滤器：当前用户（人员字段）或其授权组织（组织字段，含所有人）出现在权限字段中才可见。
 * 集合属性以inner join关联并去重。
 * 
 * 参数：field为权限字段（以分号分隔，满足其一即可，如authReaders.fdId）；
 * 也可用role_0/field_0、role_1/field_1...按用户所属角色选择字段
 */
public class AuthFieldInnerJoinFilter implements IAuthenticationFilter {

	@Override
	public int getAuthHQLInfo(FilterContext ctx) throws Exception {
		List<?> roles = ctx.getUser().getUserAuthInfo().getAuthRoleAliases();
		int lv = 0;
		// Scans role_0, role_1 and so on until the first missing index, so a gap ends the scan.
		// For example, role_0 "admin; editor" with a user who has the alias editor selects
		// field_0.
		while (true) {
			String role = ctx.getParameter("role_" + lv);
			if (StringUtil.isNull(role)) {
				break;
			}
			if (ArrayUtil.isListIntersect(roles,
					Arrays.asList(role.trim().split("\\s*;\\s*")))) {
				return getAuthHQLInfo(ctx, ctx.getParameter("field_" + lv));
			}
			lv++;
		}
		return getAuthHQLInfo(ctx, ctx.getParameter("field"));
	}

	protected int getAuthHQLInfo(FilterContext ctx, String field)
			throws Exception {
		HQLFragment hqlFragment = new HQLFragment();
		if (StringUtil.isNull(field)) {
			// No configured field means nothing is visible, since "1=2" is never true.
			hqlFragment.setWhereBlock("1=2");
			ctx.setHqlFragment(hqlFragment);
			return FilterContext.RETURN_VALUE;
		}
		List<String> orgIds = new ArrayList<String>();
		// The everyone ID comes first, so records granted to everyone match for any user.
		orgIds.add(UserUtil.getEveryoneUser().getFdId());
		orgIds.addAll(ctx.getUser().getUserAuthInfo().getAuthOrgIds());
		String personId = ctx.getUser().getPerson().getFdId();

		StringBuilder joinBlock = new StringBuilder();
		StringBuilder whereBlock = new StringBuilder();
		String[] fields = field.trim().split("\\s*;\\s*");
		for (int i = 0; i < fields.length; i++) {
			int index = fields[i].lastIndexOf('.');
			// Drops the last dotted segment: "authReaders.fdId" gives the property "authReaders".
			String property = index > -1 ? fields[i].substring(0, index)
					: fields[i];
			String type = ModelUtil.getPropertyType(ctx.getModelName(),
					property);
			boolean isPerson = type != null
					&& type.startsWith(SysOrgPerson.class.getName());
			String column;
			// A property type ending in "[]" is a collection and needs a join; a single reference
			// is reached by its path.
			if (type != null && type.endsWith("[]")) {
				// 集合属性：inner join后按关联对象的ID判断，结果需要去重
				String alias = "kmss_auth_join_" + ctx.getIndex();
				joinBlock.append(" inner join ").append(ctx.getModelTable())
						.append('.').append(property).append(' ').append(alias);
				column = alias + ".fdId";
				ctx.setDistinct(true);
			} else {
				column = ctx.getModelTable() + "." + property + ".fdId";
			}
			String para = "kmss_auth_field_para_" + ctx.getIndex();
			if (whereBlock.length() > 0) {
				whereBlock.append(" or ");
			}
			// A person-typed field is compared with the user's own ID, and any other field is
			// tested against the organization ID list. Fields are joined with or, so matching any
			// one of them is enough.
			if (isPerson) {
				whereBlock.append(column).append(" = :").append(para);
				hqlFragment.setParameter(new HQLParameter(para, personId));
			} else {
				whereBlock.append(column).append(" in (:").append(para).append(')');
				hqlFragment.setParameter(new HQLParameter(para, orgIds));
			}
		}
		hqlFragment.setJoinBlock(joinBlock.toString());
		hqlFragment.setWhereBlock(whereBlock.toString());
		ctx.setHqlFragment(hqlFragment);
		return FilterContext.RETURN_VALUE;
	}

}
