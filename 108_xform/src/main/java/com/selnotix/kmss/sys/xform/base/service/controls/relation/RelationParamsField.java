/*
 * Holds one parameter of a relation mapping: its id, display name and value, flags that decide
 * display and search, the business-model form fields and XPath it maps to, and its row and column
 * place when it comes back as part of a result grid. The id and uuId getters fall back on each
 * other, so either one can be set alone. Every field is a String or a primitive, so a clone shares
 * nothing mutable with its source.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relation;

import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;

/**
 * 关联映射的参数字段，包括自身的属性和业务模型的部分属性
 */
public class RelationParamsField implements Cloneable, Serializable {

	private static final long serialVersionUID = 3743716224879115661L;

	/*-------------------------------------------所有属性-------------------------------------------*/

	private String uuId;

	/*-----------------------------输入/出参数-----------------------------*/

	private String fieldId;

	private String fieldName;

	/**
	 * 当前值
	 */
	private String fieldValue;

	/**
	 * 是否必填
	 */
	private String _required = "0";

	/*-----------------------------业务模型属性-----------------------------*/

	private String _xpath;

	private String fieldIdForm;

	private String fieldNameForm;

	private String fieldValueForm;

	private String fieldTypeForm;

	/**
	 * Row of this field in a result grid, set when rows are flattened into a template's outs; a
	 * field from the first row gets 0.
	 */
	private int rowIndex;

	/**
	 * Position of this field within its row, counted from 0 like rowIndex.
	 */
	private int columnIndex;

	private boolean isHidden;

	/**
	 * Starts false; XML template parsing sets it from the canSearch attribute, where only the text
	 * "true" in any case gives true.
	 */
	private boolean canSearch = false;

	/*-----------------------------表单模型属性-----------------------------*/

	/**
	 * 默认值
	 */
	private String defaultFieldValue;

	/*-------------------------------可配置属性-------------------------------*/

	private String _multi;

	private String _minlength;

	private String _maxlength;

	private String _ctype;

	/**
	 * 当前记录id
	 */
	private String currentRecordId;

	/*-------------------------------控制参数-------------------------------*/

	private boolean isShowSelect = true;// 字段是否显示

	private boolean isDataList;

	public boolean isShowSelect() {
		return isShowSelect;
	}

	/**
	 * XML template parsing calls this only when the isShowSelect attribute is present and not
	 * blank, so otherwise the field stays shown.
	 */
	public void setShowSelect(boolean isShowSelect) {
		this.isShowSelect = isShowSelect;
	}

	public String getCurrentRecordId() {
		return currentRecordId;
	}

	public void setCurrentRecordId(String currentRecordId) {
		this.currentRecordId = currentRecordId;
	}

	public RelationParamsField() {
	}

	/**
	 * Leaves fieldValue null and the flags at their defaults: not required, shown and not
	 * searchable.
	 */
	public RelationParamsField(String fieldId, String fieldName) {
		this.fieldId = fieldId;
		this.fieldName = fieldName;
	}

	public RelationParamsField(String fieldId, String fieldName,
			String fieldValue) {
		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}

	/*----------------------------------字段----------------------------------*/

	public String getUuId() {
		// With no uuId set, as judged by StringUtil.isNull, the current fieldId is copied in and
		// kept, so a later setFieldId no longer changes the uuId.
		if (StringUtil.isNull(uuId)) {
			uuId = fieldId;
		}
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public String getFieldId() {
		// The reverse fallback reads uuId without storing it, so an object given only a uuId
		// reports it as its id; with both unset, uuId is returned as it stands.
		if (StringUtil.isNull(fieldId)) {
			return uuId;
		}
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	/*----------------------------------配置----------------------------------*/

	public String getDefaultFieldValue() {
		return defaultFieldValue;
	}

	public void setDefaultFieldValue(String defaultFieldValue) {
		this.defaultFieldValue = defaultFieldValue;
	}

	public String get_multi() {
		return _multi;
	}

	public void set_multi(String _multi) {
		this._multi = _multi;
	}

	public String get_minlength() {
		return _minlength;
	}

	public void set_minlength(String _minlength) {
		this._minlength = _minlength;
	}

	public String get_maxlength() {
		return _maxlength;
	}

	public void set_maxlength(String _maxlength) {
		this._maxlength = _maxlength;
	}

	public String get_ctype() {
		return _ctype;
	}

	public void set_ctype(String _ctype) {
		this._ctype = _ctype;
	}

	public String get_required() {
		return _required;
	}

	public void set_required(String _required) {
		// The shown code uses "0", the default, and "1", which the fixed test template sets on its
		// required field; XML parsing copies the _required attribute text as it is.
		this._required = _required;
	}

	public String getFieldIdForm() {
		return fieldIdForm;
	}

	public void setFieldIdForm(String fieldIdForm) {
		this.fieldIdForm = fieldIdForm;
	}

	public String getFieldValueForm() {
		return fieldValueForm;
	}

	public void setFieldValueForm(String fieldValueForm) {
		this.fieldValueForm = fieldValueForm;
	}

	public String getFieldTypeForm() {
		return fieldTypeForm;
	}

	public void setFieldTypeForm(String fieldTypeForm) {
		this.fieldTypeForm = fieldTypeForm;
	}

	public String getFieldNameForm() {
		return fieldNameForm;
	}

	public void setFieldNameForm(String fieldNameForm) {
		this.fieldNameForm = fieldNameForm;
	}

	/**
	 * Object.clone copies each field as is; since all fields are Strings or primitives, changing
	 * the copy's fields leaves the source unchanged.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String get_xpath() {
		return _xpath;
	}

	public void set_xpath(String _xpath) {
		this._xpath = _xpath;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public boolean isCanSearch() {
		return canSearch;
	}

	public void setCanSearch(boolean canSearch) {
		this.canSearch = canSearch;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isDataList() {
		return isDataList;
	}

	public void setDataList(boolean isDataList) {
		this.isDataList = isDataList;
	}

}
