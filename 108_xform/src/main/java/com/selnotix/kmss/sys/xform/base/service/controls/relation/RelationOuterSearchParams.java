/*
 * Serializable holder for one search box above a relation list: the field it filters, how it
 * matches, its label and default, the entered value, its OR group and whether it is hidden.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relation;

import java.io.Serializable;

/**
 * 关联映射的外部查询条件(列表上方的搜索框): 字段、类型、描述及输入的值
 */
public class RelationOuterSearchParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 字段标识(如编码后的路径)
	 */
	private String uuid;

	/**
	 * 查询用的属性名/参数名
	 */
	private String tagName;

	private String columnName;

	/**
	 * 查询方式
	 */
	private String stype;

	/**
	 * 数据类型
	 */
	private String stypeData;

	/**
	 * 显示的描述
	 */
	private String sdesc;

	/**
	 * 默认值
	 */
	private String sdefault;

	/**
	 * 输入的查询值
	 */
	private String value;

	/**
	 * 同组的条件之间为 OR 关系
	 */
	private String group;

	/**
	 * Kept as a String like every other property here; this class never parses or checks it.
	 */
	private String isHidden;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getStypeData() {
		return stypeData;
	}

	public void setStypeData(String stypeData) {
		this.stypeData = stypeData;
	}

	public String getSdesc() {
		return sdesc;
	}

	public void setSdesc(String sdesc) {
		this.sdesc = sdesc;
	}

	public String getSdefault() {
		return sdefault;
	}

	public void setSdefault(String sdefault) {
		this.sdefault = sdefault;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Stored exactly as given, with no trimming or conversion, so an empty box arrives as whatever
	 * string the caller set.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * This class only carries the group string; it does not join conditions itself.
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	public String getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(String isHidden) {
		this.isHidden = isHidden;
	}
}
