/*
 * Restricts a criteria query to rows the current user may see through one authorization field,
 * then hands off to the inherited join filter. A person-typed field matches only the current
 * user's id, while any other field matches the user's authorized org ids.
 */
package com.selnotix.kmss.spi.filter;

import com.selnotix.kmss.spi.query.ArrayQuery;
import com.selnotix.kmss.spi.query.CriteriaQuery;
import com.selnotix.kmss.spi.query.SearchType;
import com.selnotix.kmss.sys.authentication.filter.AuthFieldInnerJoinFilter;
import com.selnotix.kmss.sys.authentication.filter.FilterContext;
import com.selnotix.kmss.sys.authentication.filter.IAuthenticationFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class AuthFieldQueryFilter extends AuthFieldInnerJoinFilter
		implements IAuthenticationFilter {

	@Override
	public int getAuthHQLInfo(FilterContext ctx) throws Exception {
		return super.getAuthHQLInfo(ctx);
	}

	@Override
	protected int getAuthHQLInfo(FilterContext ctx, String field)
			throws Exception {
		CriteriaQuery criteriaQuery = ctx.getCriteriaQuery();
		// The part before the last dot names the property to check, so "docCreator.fdId" uses
		// "docCreator". A field with no dot is used whole.
		int index = field.lastIndexOf('.');
		String type = null;
		String firstProperty = null;
		boolean isPerson = false;
		if (index > -1) {
			firstProperty = field.substring(0, index);
			type = ModelUtil.getPropertyType(ctx.getModelName(),
					firstProperty);
			// A prefix match, so any type string beginning with the person class name counts as a
			// person.
			isPerson = type.startsWith(SysOrgPerson.class.getName());
		} else {
			firstProperty = field;
			type = ModelUtil.getPropertyType(ctx.getModelName(),field);
			isPerson = type.startsWith(SysOrgPerson.class.getName());
		}
		if (isPerson) {
			criteriaQuery
			.andQuery(new ArrayQuery(firstProperty,
					SearchType.EQ, ctx.getUser().getPerson().getFdId()));
		} else {
			List<String> authOrgIds = new ArrayList<String>();
			// The everyone id is left out only when eco is enabled and the user is external.
			if (!SysOrgEcoUtil.IS_ENABLED_ECO || !SysOrgEcoUtil.isExternal()) {
				authOrgIds.add(UserUtil.getEveryoneUser().getFdId());
			}
			authOrgIds.addAll(ctx.getUser().getUserAuthInfo().getAuthOrgIds());
			criteriaQuery.andQuery(
					new ArrayQuery(firstProperty,
							SearchType.IN,
							authOrgIds.toArray(new String[] {})));
		}
		// The parent filter still runs after the restriction is added, and its result is returned
		// unchanged.
		return super.getAuthHQLInfo(ctx, field);
	}
}
