/*
 * Authorization filter that adds a restriction to the criteria query for each auth field
 * statement, then hands the same statement to the inner-join parent filter. If the field's
 * property type starts with the SysOrgPerson class name, rows must equal the current person's id.
 * Otherwise the field must be in a set made of the everyone user's id plus the current user's
 * authorized org ids.
 */
package com.selnotix.kmss.kms.common.filter;

import com.selnotix.kmss.spi.query.ArrayQuery;
import com.selnotix.kmss.spi.query.CriteriaQuery;
import com.selnotix.kmss.spi.query.SearchType;
import com.selnotix.kmss.sys.authentication.filter.AuthFieldInnerJoinFilter;
import com.selnotix.kmss.sys.authentication.filter.FilterContext;
import com.selnotix.kmss.sys.authentication.filter.IAuthenticationFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * kms查询时生成常用的检索条件
 */
public class AuthFieldKmsFilter extends AuthFieldInnerJoinFilter implements
		IAuthenticationFilter {

	@Override
	public int getAuthHQLInfo(FilterContext authFilter) throws Exception {
		return super.getAuthHQLInfo(authFilter);
	}

	@Override
	protected int getAuthHQLInfo(FilterContext authFilter, String stmt)
			throws Exception {
		CriteriaQuery criteriaQuery = authFilter.getCriteriaQuery();
		// A dotted statement such as "docCreator.fdId" is cut at the last dot, giving fieldName
		// "docCreator"; a statement without a dot is used whole as the field name.
		int index = stmt.lastIndexOf('.');
		String type = null;
		String fieldName = null;
		boolean isPerson = false;
		if (index > -1) {
			fieldName = stmt.substring(0, index);
			type = ModelUtil.getPropertyType(authFilter.getModelName(),
					fieldName);
			isPerson = type.startsWith(SysOrgPerson.class.getName());
		} else {
			fieldName = stmt;
			type = ModelUtil.getPropertyType(authFilter.getModelName(), stmt);
			isPerson = type.startsWith(SysOrgPerson.class.getName());
		}
		if (isPerson) {
			criteriaQuery.andQuery(new ArrayQuery(fieldName, SearchType.EQ,
					new String[] { authFilter.getUser().getPerson().getFdId() }));
		} else {
			// The everyone user's id is always included, so entries granted to everyone match for
			// any user.
			List<String> orgIds = new ArrayList<String>();
			orgIds.add(UserUtil.getEveryoneUser().getFdId());
			orgIds.addAll(authFilter.getUser().getUserAuthInfo()
					.getAuthOrgIds());
			criteriaQuery.andQuery(new ArrayQuery(fieldName, SearchType.IN,
					orgIds.toArray(new String[0])));
		}
		// The parent's handling still runs after the condition is added, and its result is
		// returned.
		return super.getAuthHQLInfo(authFilter, stmt);
	}
}
