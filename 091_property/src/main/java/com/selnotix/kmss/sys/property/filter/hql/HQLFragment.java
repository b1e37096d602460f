/*
 * Holds one piece of an HQL query: optional join text, optional where text, and the named
 * parameters that the where text uses. DisjunctionWrapper reads fragments through the getters and
 * returns a new fragment built from the combined parts.
 */
package com.selnotix.kmss.sys.property.filter.hql;

import com.selnotix.kmss.common.dao.HQLParameter;

import java.util.ArrayList;
import java.util.List;

public class HQLFragment {

	public HQLFragment() {
	}

	public HQLFragment(String whereBlock) {
		this.whereBlock = whereBlock;
	}

	public HQLFragment(String joinBlock, String whereBlock, List<HQLParameter> parameterList) {
		this.joinBlock = joinBlock;
		this.whereBlock = whereBlock;
		// The given list is stored by reference, so later setParameter or setParameters calls add
		// to the caller's list.
		this.parameterList = parameterList;
	}

	public String joinBlock = null;
	public String getJoinBlock() {
		return joinBlock;
	}
	public void setJoinBlock(String joinBlock) {
		this.joinBlock = joinBlock;
	}

	public String whereBlock = null;

	public String getWhereBlock() {
		return whereBlock;
	}

	public void setWhereBlock(String whereBlock) {
		this.whereBlock = whereBlock;
	}

	public List<HQLParameter> parameterList = new ArrayList<HQLParameter>();

	public List<HQLParameter> getParameterList() {
		return parameterList;
	}

	/**
	 * This setter appends one parameter to the list rather than replacing the list.
	 */
	public void setParameter(HQLParameter parameter) {
		this.parameterList.add(parameter);
	}

	public void setParameters(List<HQLParameter> parameterList) {
		this.parameterList.addAll(parameterList);
	}

}
