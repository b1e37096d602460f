/*
 * Holds a detail-table configuration as lists of Parameter, which can carry match values, together
 * with the field name and the match logic. It has no parsing of its own and only reports whether
 * each list has entries.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;

import java.util.ArrayList;
import java.util.List;

public class DetailParameter extends ActionJson {
	/**
	 * 明细表字段
	 */
	private String name;

	/**
	 * 当前表查询条件
	 */
	private List<Parameter> where = new ArrayList<>();

	/**
	 * 传递结果
	 */
	private List<Parameter> target = new ArrayList<>();

	/**
	 * 匹配逻辑
	 */
	private String detailWhereType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Parameter> getWhere() {
		return where;
	}

	public void setWhere(List<Parameter> where) {
		this.where = where;
	}

	public List<Parameter> getTarget() {
		return target;
	}

	public void setTarget(List<Parameter> target) {
		this.target = target;
	}

	public String getDetailWhereType() {
		return detailWhereType;
	}

	public void setDetailWhereType(String detailWhereType) {
		this.detailWhereType = detailWhereType;
	}

	@Override
	protected DetailParameter clone() throws CloneNotSupportedException {
		return (DetailParameter)super.clone();
	}
	/**
	 * True for a null or empty list, so setting null through setWhere is treated the same as
	 * having no conditions.
	 */
	public boolean noWhere() {
		if(where != null && !where.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same null-or-empty rule as noWhere, applied to target.
	 */
	public boolean noTarget() {
		if(target != null && !target.isEmpty()) {
			return false;
		}
		return true;
	}
}
