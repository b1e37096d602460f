/*
 * Describes one extended field of a form or custom property set. On top of the validator property
 * it adds a label, a default value or formula, how the value is stored (its own column, or several
 * values joined into one), and when the value is recalculated on save. It is a plain serializable
 * bean: each setting has a field, a getter and a setter, and every boolean setting starts as
 * false.
 */
package com.selnotix.kmss.sys.metadata.dict;

import com.selnotix.kmss.sys.config.dict.SysDictValidatorProperty;

/**
 * 扩展属性（表单或自定义属性中定义的字段）
 */
public class SysDictExtendProperty extends SysDictValidatorProperty {

	/**
	 * Fixed so that serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -1586311207463418523L;

	public SysDictExtendProperty() {
		super();
	}

	// 显示名称
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	// 是否写入数据库字段（否则只保存在扩展数据中）
	private boolean writeToDb = false;

	public boolean isWriteToDb() {
		return writeToDb;
	}

	public void setWriteToDb(boolean writeToDb) {
		this.writeToDb = writeToDb;
	}

	/**
	 * Holds the literal default value, or the formula expression when formula is true.
	 */
	private String defaultValue;

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	// 编辑保存文档时重新计算
	private boolean recalculateOnSave = false;

	public boolean isRecalculateOnSave() {
		return recalculateOnSave;
	}

	public void setRecalculateOnSave(boolean recalculateOnSave) {
		this.recalculateOnSave = recalculateOnSave;
	}

	// 编辑保存草稿时重新计算
	private boolean recalculateDraftOnSave = false;

	public boolean isRecalculateDraftOnSave() {
		return recalculateDraftOnSave;
	}

	public void setRecalculateDraftOnSave(boolean recalculateDraftOnSave) {
		this.recalculateDraftOnSave = recalculateDraftOnSave;
	}

	// 明细表中的值后拼接行号
	private boolean concatSubTableRowIndex = false;

	public boolean isConcatSubTableRowIndex() {
		return concatSubTableRowIndex;
	}

	public void setConcatSubTableRowIndex(boolean concatSubTableRowIndex) {
		this.concatSubTableRowIndex = concatSubTableRowIndex;
	}

	// 多值以分隔符拼接后写入数据库
	private boolean mutiValueToDb = false;

	public boolean isMutiValueToDb() {
		return mutiValueToDb;
	}

	public void setMutiValueToDb(boolean mutiValueToDb) {
		this.mutiValueToDb = mutiValueToDb;
	}

	/**
	 * The separator used to join several values into one column value when mutiValueToDb is true.
	 */
	private String mutiValueSplit;

	public String getMutiValueSplit() {
		return mutiValueSplit;
	}

	public void setMutiValueSplit(String mutiValueSplit) {
		this.mutiValueSplit = mutiValueSplit;
	}

	// 默认值是否为公式（计算时解析公式）
	private boolean formula = false;

	public boolean isFormula() {
		return formula;
	}

	public void setFormula(boolean formula) {
		this.formula = formula;
	}

	// 日期维度：year、yearMonth等
	private String dimension;

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	// 是否保留修改痕迹，未配置时为null
	private Boolean isMark;

	/**
	 * Can return null, so callers must check it before unboxing it into a boolean.
	 */
	public Boolean getIsMark() {
		return isMark;
	}

	public void setIsMark(Boolean isMark) {
		this.isMark = isMark;
	}
}
