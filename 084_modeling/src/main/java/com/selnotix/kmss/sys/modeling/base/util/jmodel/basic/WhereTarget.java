/*
 * Represents one condition or transfer row of an action configuration: a MetaData source, a field
 * name and an expression as TextValues, a match mode and an insystem marker. Its key is built from
 * the name's value rather than from the wId passed in. Lists of it are read from JSON through the
 * inherited swapArrayList helper.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.basic;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;

import java.util.List;

import net.sf.json.JSONObject;

public class WhereTarget extends ActionJson {
	private MetaData name;// 数据源
	private TextValue type;// 字段名称
	private TextValue expression;// 字段表达式（系统标识）
	private String match;// 匹配方式
	private String insystem;
	/**
	 * Ignores the wId argument and passes name.getValue() in its place, so two targets with the
	 * same name value yield the same key. A null name throws NullPointerException.
	 */
	@Override
	public String getKey(String triggerId, String type, String wId) {
		return super.getKey(triggerId, type, name.getValue());
	}
	public MetaData getName() {
		return this.name;
	}

	public void setName(MetaData name) {
		this.name = name;
	}

	public TextValue getType() {
		return this.type;
	}

	public void setType(TextValue type) {
		this.type = type;
	}

	public TextValue getExpression() {
		return this.expression;
	}

	public void setExpression(TextValue expression) {
		this.expression = expression;
	}

	public String getMatch() {
		return this.match;
	}

	public void setMatch(String match) {
		this.match = match;
	}

	public String getInsystem() {
		return this.insystem;
	}

	public void setInsystem(String insystem) {
		this.insystem = insystem;
	}

	/**
	 * Delegates to the generic ActionJson helper with WhereTarget.class as the element type.
	 */
	public static List<WhereTarget> swapArrayList(JSONObject json, String key) {
		return swapArrayList(json, key, WhereTarget.class);
	}

	protected WhereTarget clone() throws CloneNotSupportedException {
		return (WhereTarget)super.clone();
	}

	/**
	 * Leaves out insystem, and appends the superclass string after the closing brace.
	 */
	public String toString() {
		return new StringBuilder(
				"WhereTarget{name=").append(this.name)
				.append(", type=").append(this.type)
				.append(", expression=").append(this.expression)
				.append(", match='").append(this.match)
				.append('\'').append("} ")
				.append(super.toString()).toString();
	}
}
