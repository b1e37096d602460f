/*
 * Holds one search field as plain strings, with no parsing or checks. The config builder fills the
 * name, property, type and getter from design entries, and fills the display, boost, role and
 * label attributes from the XML; it never sets value.
 */
package com.selnotix.kmss.sys.ftsearch.config;

/**
 * 全文检索的一个字段：配置中为字段名、取值的属性（或取值方式）、类型、权重、角色和显示名称，
 * 检索结果中带有字段值
 */
public class LksField {

	// 索引字段名
	private String name;

	// 字段值
	private String value;

	// 字段分类：title、content、keyword、attachment、creator等
	private String fieldType;

	// 取值的模型属性
	private String property;

	// 索引方式，如 keyword、text
	private String type;

	// 取值器：html（取HTML正文）或IFullTextPropertyGetter的类名
	private String propertyValueGetter;

	// 文件类索引中取值的内容，如 content
	private String get;

	/**
	 * Kept as the attribute text, unparsed; null when the XML omits it or the field comes from a
	 * design entry.
	 */
	private String isBoosted;

	/**
	 * Kept as the unparsed attribute text; design-built fields leave it null.
	 */
	private String boost;

	// 可检索该字段的角色，逗号分隔
	private String role;

	// 显示名称
	private String label;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPropertyValueGetter() {
		return propertyValueGetter;
	}

	public void setPropertyValueGetter(String propertyValueGetter) {
		this.propertyValueGetter = propertyValueGetter;
	}

	public String getGet() {
		return get;
	}

	public void setGet(String get) {
		this.get = get;
	}

	public String getIsBoosted() {
		return isBoosted;
	}

	public void setIsBoosted(String isBoosted) {
		this.isBoosted = isBoosted;
	}

	public String getBoost() {
		return boost;
	}

	public void setBoost(String boost) {
		this.boost = boost;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
