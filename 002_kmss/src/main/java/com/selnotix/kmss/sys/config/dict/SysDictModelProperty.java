/*
 * Describes a property that refers to another model object: its cascade mode, whether a data
 * constraint applies with an optional where condition, and whether the target is a tree model.
 * SysDictModel creates it from attrs entries of the model type.
 */
package com.selnotix.kmss.sys.config.dict;

/**
 * 对象属性
 * 
 *
 */
public class SysDictModelProperty extends SysDictChildrenProperty {
	
	private static final long serialVersionUID = 5461692524799831876L;
	private String cascade;	
	
	public String getCascade() {
		return cascade;
	}

	public void setCascade(String cascade) {
		this.cascade = cascade;
	}

	//是否增加数据约束
	private boolean constrained=false;
	private String where;
	public boolean isConstrained() {
		return constrained;
	}

	public void setConstrained(boolean constrained) {
		this.constrained = constrained;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}
	
	//是否树模型
	private boolean treeModel;

	public boolean isTreeModel() {
		return treeModel;
	}

	public void setTreeModel(boolean treeModel) {
		this.treeModel = treeModel;
	}
	
}
