/*
 * Restricts query results by role. The filter's "role" parameter is split on semicolons with
 * surrounding spaces trimmed, so "a ; b" gives "a" and "b". If the current user holds any of those
 * role aliases, it returns 2 and leaves the query alone. Otherwise it attaches the where block
 * "1=2", which no row satisfies, and returns 1.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.sys.authentication.filter.FilterContext;
import com.selnotix.kmss.sys.authentication.filter.HQLFragment;
import com.selnotix.kmss.sys.authentication.filter.IAuthenticationFilter;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.Arrays;

public class KmsWikiRoleFilter implements IAuthenticationFilter {

	@Override
	public int getAuthHQLInfo(FilterContext ctx) throws Exception {
		String[] roles = ctx.getParameter("role").split("\\s*;\\s*");
		boolean result = ArrayUtil.isListIntersect(
                ctx.getUser().getUserAuthInfo().getAuthRoleAliases(),
                Arrays.asList(roles));
		if (result) {
            return 2;
        }
		// 通过设置 whereBlock = 1= 2条件阻拦
		HQLFragment hqlFragment = new HQLFragment();
        hqlFragment.setWhereBlock("1=2");
        ctx.setHqlFragment(hqlFragment);
        
		return 1;
	}

}
