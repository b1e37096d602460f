/*
 * Plain holder of the six string settings of one soft-delete extension. These are the main model's
 * class, its category class and the field linking the two, the model and module display names, and
 * the title field. Nothing is validated or defaulted, so a field that was never set reads back as
 * null.
 */
package com.selnotix.kmss.sys.recycle.plugin;

/**
 * One "softDelete" extension: a main document model that the recycle bin can hold.
 */
public class SoftDeletePluginData {

	/**
	 * 主文档类名
	 */
	private String modelClassName;

	/**
	 * 分类类名
	 */
	private String categoryClassName;

	/**
	 * 主文档中的分类字段
	 */
	private String categoryField;

	/**
	 * 主文档名称
	 */
	private String modelName;

	/**
	 * 所属模块名称
	 */
	private String moduleName;

	/**
	 * 标题字段
	 */
	private String titleField;

	public String getModelClassName() {
		return modelClassName;
	}

	public void setModelClassName(String modelClassName) {
		this.modelClassName = modelClassName;
	}

	public String getCategoryClassName() {
		return categoryClassName;
	}

	public void setCategoryClassName(String categoryClassName) {
		this.categoryClassName = categoryClassName;
	}

	public String getCategoryField() {
		return categoryField;
	}

	public void setCategoryField(String categoryField) {
		this.categoryField = categoryField;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getTitleField() {
		return titleField;
	}

	public void setTitleField(String titleField) {
		this.titleField = titleField;
	}
}
