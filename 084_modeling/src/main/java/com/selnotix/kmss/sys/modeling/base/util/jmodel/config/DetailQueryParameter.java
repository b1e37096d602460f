/*
 * Holds a detail-table query item with its conditions as Parameter objects, which can carry match
 * values, next to the target field and the where type. It has no parsing or logic of its own.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 明细表能取配置项
 */
public class DetailQueryParameter extends ActionJson {
	private TextValue target;
	/**
	 * Starts as an empty list; setWhere may replace it with null.
	 */
	private List<Parameter> where = new ArrayList<>();
	private String whereType;

	public TextValue getTarget() {
		return target;
	}

	public void setTarget(TextValue target) {
		this.target = target;
	}

	public List<Parameter> getWhere() {
		return where;
	}

	public void setWhere(List<Parameter> where) {
		this.where = where;
	}

	public String getWhereType() {
		return whereType;
	}

	public void setWhereType(String whereType) {
		this.whereType = whereType;
	}
}
