/*
 * Holds the same pre-query settings as PreQueryElement, with the conditions typed as Parameter,
 * and has no JSON parsing of its own.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;

import java.util.ArrayList;
import java.util.List;

public class PreQueryParameter extends ActionJson{

	private TextValue target;
	/**
	 * Starts as an empty list, so getWhere returns a usable list until setWhere replaces it,
	 * possibly with null.
	 */
	private List<Parameter> where=new ArrayList<>();
	private String whereType;
	private PreQueryBackValue backValue;
	private String nickName;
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
	public PreQueryBackValue getBackValue() {
		return backValue;
	}
	public void setBackValue(PreQueryBackValue backValue) {
		this.backValue = backValue;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	
	

}
