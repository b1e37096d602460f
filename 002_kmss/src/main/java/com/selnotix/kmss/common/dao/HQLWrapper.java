/*
 * Holds an HQL text with its named parameters, the form in which HQLCombiner.buildQueryHQL returns
 * a built query. Parameters can be added one at a time or as lists, and toString prints the text
 * followed by the list.
 */
package com.selnotix.kmss.common.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An HQL text with the parameters it names.
 */
public class HQLWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String hql;

	private List<HQLParameter> parameterList = new ArrayList<HQLParameter>();

	public HQLWrapper() {
	}

	public HQLWrapper(String hql) {
		this.hql = hql;
	}

	public HQLWrapper(String hql, List<HQLParameter> parameterList) {
		this.hql = hql;
		// The given list itself is kept, not copied, so parameters added here also show in the
		// caller's list; a null list leaves the empty default.
		if (parameterList != null) {
			this.parameterList = parameterList;
		}
	}

	public String getHql() {
		return hql;
	}

	public void setHql(String hql) {
		this.hql = hql;
	}

	public List<HQLParameter> getParameterList() {
		return parameterList;
	}

	public void setParameterList(List<HQLParameter> parameterList) {
		// Null becomes a new empty list, so the setParameter methods always have a list to add to.
		this.parameterList = parameterList == null ? new ArrayList<HQLParameter>() : parameterList;
	}

	public void setParameter(String name, Object value) {
		parameterList.add(new HQLParameter(name, value));
	}

	public void setParameter(HQLParameter parameter) {
		parameterList.add(parameter);
	}

	public void setParameter(List<HQLParameter> parameters) {
		// A null list adds nothing.
		if (parameters != null) {
			parameterList.addAll(parameters);
		}
	}

	@Override
	public String toString() {
		return hql + " " + parameterList;
	}
}
