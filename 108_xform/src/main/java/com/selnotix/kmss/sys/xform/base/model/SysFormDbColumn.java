/*
 * Holds one column of a bound database table: its physical column name, parent table name, data
 * type, length and scale, the model property name and label it maps to, and flags for primary key,
 * modelling and enablement. Each column points to its owning SysFormDbTable through fdParent,
 * while the table keeps its columns in its fdColumns list. When a table is converted to a form,
 * its columns are indexed by fdOrder. Conversion of the column itself to SysFormDbColumnForm uses
 * only the inherited property map, with no entries added.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.xform.base.forms.SysFormDbColumnForm;

 /** 绑定表字段 **/
public class SysFormDbColumn extends BaseModel {

	/**
	 * Back reference to the owning table; the table's fdColumns list holds the other side of this
	 * link.
	 */
	private SysFormDbTable fdParent;
	
	public SysFormDbTable getFdParent() {
		return fdParent;
	}

	public void setFdParent(SysFormDbTable fdParent) {
		this.fdParent = fdParent;
	}
	
	/**是否建模 */
	private Boolean fdIsForm = Boolean.FALSE;
	
	public Boolean getFdIsForm() {
		return fdIsForm;
	}

	public void setFdIsForm(Boolean fdIsInverse) {
		this.fdIsForm = fdIsInverse;
	}
	
	/**模型名称(属性名称) */
	private String fdModelName;
	
	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	
	/**模型label */
	private String fdModelText;
	
	public String getFdModelText() {
		return fdModelText;
	}

	public void setFdModelText(String fdModelText) {
		this.fdModelText = fdModelText;
	}
	
	/**字段类型 */
	private String fdType; 
	
	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	
	/**小数位数 */
	private Integer fdScale; 
	
	public Integer getFdScale() {
		return fdScale;
	}

	public void setFdScale(Integer fdScale) {
		this.fdScale = fdScale;
	}
	
	/** 数据库字段类型 */
	private String fdDataType;	
	
	public String getFdDataType() {
		return fdDataType;
	}

	public void setFdDataType(String fdDataType) {
		this.fdDataType = fdDataType;
	}
	
	/** 字段名称（重命名） */
	private String fdName;
	
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/** 字段所属父表名称*/
	private String fdTableName;
	
	public String getFdTableName() {
		return fdTableName;
	}

	public void setFdTableName(String fdTable) {
		this.fdTableName = fdTable;
	}
	
	/** 字段名称 */
	private String fdColumn;	
	
	public String getFdColumn() {
		return fdColumn;
	}

	public void setFdColumn(String fdColumn) {
		this.fdColumn = fdColumn;
	}
	
	/** 字段长度 */
	private Integer fdLength;	
	
	public Integer getFdLength() {
		return fdLength;
	}

	public void setFdLength(Integer fdLength) {
		this.fdLength = fdLength;
	}
	
	
	/**
	 * Primary-key flag, FALSE by default; the setter stores its argument unchanged, null included.
	 */
	private Boolean fdIsPk = Boolean.FALSE;
	
	public Boolean getFdIsPk() {
		return fdIsPk;
	}

	public void setFdIsPk(Boolean fdIsFk) {
		this.fdIsPk = fdIsFk;
	}
	
	/**
	 * Stored as plain strings; nothing in this class reads or checks this value, fdMainColumn or
	 * fdElementColumn.
	 */
	private String fdRelation;
	
	public String getFdRelation() {
		return fdRelation;
	}

	public void setFdRelation(String fdRelType) {
		this.fdRelation = fdRelType;
	}
	
	private String fdMainColumn;
	
	public String getFdMainColumn() {
		return fdMainColumn;
	}

	public void setFdMainColumn(String fdMainColumn) {
		this.fdMainColumn = fdMainColumn;
	}
	
	private String fdElementColumn;
	
	public String getFdElementColumn() {
		return fdElementColumn;
	}

	public void setFdElementColumn(String fdElementColumn) {
		this.fdElementColumn = fdElementColumn;
	}
	
	/**
	 * Starts as FALSE, so a new column counts as disabled until it is set.
	 */
	private Boolean fdIsEnable = Boolean.FALSE;
	
	public Boolean getFdIsEnable() {
		return this.fdIsEnable;
	}

	public void setFdIsEnable(Boolean fdIsEnable) {
		this.fdIsEnable = fdIsEnable;
	}
	
	/**
	 * The column's position in its table; SysFormDbTable passes fdOrder as the index property when
	 * it converts its fdColumns list.
	 */
	private Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	/**
	 * One map for the whole class, built on the first call and reused after that.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once by copying the inherited mappings and adding none of its own, so conversion
		// follows the base map alone.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	/**
	 * Tells the converter to build a SysFormDbColumnForm from this model.
	 */
	public Class<SysFormDbColumnForm> getFormClass() {
		return SysFormDbColumnForm.class;
	}

}
