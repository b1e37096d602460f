/*
 * Plain persistent model for one column of a table structure used as a custom property source. It
 * holds the column's name, type, length, order and an enable flag. For relation columns it also
 * holds the related table and the main and element columns that join them. It points back to its
 * owning SysPropertyDbTable, whose fdColumns list holds it.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 自定义属性来源（表结构字段）Model
 * 
 */
public class SysPropertyDbColumn extends BaseModel {

	private static final long serialVersionUID = -1039771044020423591L;

	public SysPropertyDbColumn() {
	}
	
	/**
	 * Sets only the parent link; the caller still has to add this column to the parent's fdColumns
	 * list if the table should list it.
	 */
	public SysPropertyDbColumn(SysPropertyDbTable sysPropertyDbTable) {
		this.fdParent = sysPropertyDbTable;
	}

	// 父表结构
	private SysPropertyDbTable fdParent;

	public SysPropertyDbTable getFdParent() {
		return fdParent;
	}
	public void setFdParent(SysPropertyDbTable fdParent) {
		this.fdParent = fdParent;
	}

	// 主键
	private Boolean fdIsPk = false;

	public Boolean getFdIsPk() {
		return fdIsPk;
	}

	public void setFdIsPk(Boolean fdIsFk) {
		this.fdIsPk = fdIsFk;
	}
	
	// 使用的Model类
	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	// 字段类型
	private String fdType;

	public String getFdType() {
		return fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	// 字段名
	private String fdName;

	public String getFdName() {
		return fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	// 字段
	private String fdColumn;

	public String getFdColumn() {
		return fdColumn;
	}
	public void setFdColumn(String fdColumn) {
		this.fdColumn = fdColumn;
	}

	// 字段长度
	private Integer fdLength;

	public Integer getFdLength() {
		return fdLength;
	}
	public void setFdLength(Integer fdLength) {
		this.fdLength = fdLength;
	}

	// 关联表
	private String fdTableName;

	public String getFdTableName() {
		return fdTableName;
	}
	public void setFdTableName(String fdTable) {
		this.fdTableName = fdTable;
	}

	// 主键字段（父表字段）
	private String fdMainColumn;

	public String getFdMainColumn() {
		return fdMainColumn;
	}
	public void setFdMainColumn(String fdMainColumn) {
		this.fdMainColumn = fdMainColumn;
	}

	// 外键字段（关联表字段）
	private String fdElementColumn;

	public String getFdElementColumn() {
		return fdElementColumn;
	}
	public void setFdElementColumn(String fdElementColumn) {
		this.fdElementColumn = fdElementColumn;
	}

	// 关系类型
	private String fdRelation;

	public String getFdRelation() {
		return fdRelation;
	}
	public void setFdRelation(String fdRelType) {
		this.fdRelation = fdRelType;
	}
	
	// 顺序
	private Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}
	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	// 是否启用
	private Boolean fdIsEnable = true;

	public Boolean getFdIsEnable() {
		return fdIsEnable;
	}
	public void setFdIsEnable(Boolean fdIsEnable) {
		this.fdIsEnable = fdIsEnable;
	}

	/**
	 * Returns null: no form class is tied to this model.
	 */
	public Class<?> getFormClass() {
		return null;
	}
	
}
