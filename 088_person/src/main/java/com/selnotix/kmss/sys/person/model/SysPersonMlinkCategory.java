/*
 * Model of a mobile link category: a name, an order number, an enabled flag that starts as TRUE,
 * and its SysPersonMlink links, which start as an empty list. It has no form class.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动常用链接分类：启用的分类按排序号列出其链接。
 */
public class SysPersonMlinkCategory extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 名称
	 */
	private String fdName;

	/**
	 * 排序号
	 */
	private Integer fdOrder;

	/**
	 * 是否启用
	 */
	private Boolean fdEnabled = Boolean.TRUE;

	/**
	 * 分类下的链接
	 */
	private List<SysPersonMlink> fdLinks = new ArrayList<SysPersonMlink>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdEnabled() {
		return fdEnabled;
	}

	public void setFdEnabled(Boolean fdEnabled) {
		this.fdEnabled = fdEnabled;
	}

	/**
	 * Returns the held list itself, so changes made through it change the category; setFdLinks can
	 * replace the list, including with null.
	 */
	public List<SysPersonMlink> getFdLinks() {
		return fdLinks;
	}

	public void setFdLinks(List<SysPersonMlink> fdLinks) {
		this.fdLinks = fdLinks;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
