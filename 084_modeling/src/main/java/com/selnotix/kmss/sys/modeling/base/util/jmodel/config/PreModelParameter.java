/*
 * Holds an upstream-model configuration with Parameter conditions, which can carry match values,
 * along with the field name and match logic. It only reports whether any conditions exist.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;

import java.util.ArrayList;
import java.util.List;

public class PreModelParameter extends ActionJson {
	/**
	 * preModel字段
	 */
	private String name;

	/**
	 * preModel查询条件
	 */
	private List<Parameter> preModelWhere = new ArrayList<>();
	/**
	 * 匹配逻辑
	 */
	private String preModelWhereType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Parameter> getPreModelWhere() {
		return preModelWhere;
	}

	public void setPreModelWhere(List<Parameter> preModelWhere) {
		this.preModelWhere = preModelWhere;
	}

	@Override
	protected PreModelParameter clone() throws CloneNotSupportedException {
		return (PreModelParameter)super.clone();
	}

	/**
	 * Null and empty lists both count as having no conditions.
	 */
	public boolean noWhere() {
		if(preModelWhere != null && !preModelWhere.isEmpty()) {
			return false;
		}
		return true;
	}

	public String getPreModelWhereType() {
		return preModelWhereType;
	}

	public void setPreModelWhereType(String preModelWhereType) {
		this.preModelWhereType = preModelWhereType;
	}
}
