/*
 * Combines several HQL fragments into one OR condition. Each addCondition call appends the
 * fragment's join text and wraps its where text in parentheses. toHQLFragment then puts the whole
 * disjunction inside one more pair of parentheses so it can be combined with other conditions.
 */
package com.selnotix.kmss.sys.property.filter.hql;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DisjunctionWrapper {

	private StringBuffer joinBuffer = new StringBuffer();

	private StringBuffer whereBuffer = new StringBuffer();

	private List<HQLParameter> parameterList = new ArrayList<HQLParameter>();

	/**
	 * 添加条件
	 */
	public DisjunctionWrapper addCondition(HQLFragment hqlFragment) {
		if (hqlFragment != null) {
			if (StringUtil.isNotNull(hqlFragment.getJoinBlock())) {
				// Join blocks are concatenated as given, with no separator added between them.
				joinBuffer.append(hqlFragment.getJoinBlock());
			}
			if (StringUtil.isNotNull(hqlFragment.getWhereBlock())) {
				// "or" goes only between non-empty where blocks, so fragments with join text alone
				// add no stray operator.
				if (whereBuffer.length() > 0) {
					whereBuffer.append(" or ");
				}
				whereBuffer.append("(").append(hqlFragment.getWhereBlock()).append(")");
				// Parameters are gathered in the same order as their where clauses.
				parameterList.addAll(hqlFragment.getParameterList());
			}
		}
		return this;
	}

	public HQLFragment toHQLFragment() {
		if (whereBuffer.length() > 0 || joinBuffer.length() > 0) {
			// Example: where blocks "a=:x" and "b=:y" become "((a=:x) or (b=:y))", with the
			// parameters for x and y.
			return new HQLFragment(joinBuffer.toString(), whereBuffer.length() > 0 ? new StringBuilder().append("(").append(whereBuffer.toString()).append(")").toString() : "", parameterList);
		} else {
			return new HQLFragment();
		}
	}
}
