/*
 * Model of one mobile link, holding its name, address, icon and image as text; no form class is
 * paired with it.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 移动常用链接：名称、地址、图标与图片。
 */
public class SysPersonMlink extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 名称
	 */
	private String fdName;

	/**
	 * 链接地址
	 */
	private String fdUrl;

	/**
	 * 图标
	 */
	private String fdIcon;

	/**
	 * 图片
	 */
	private String fdImg;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdIcon() {
		return fdIcon;
	}

	public void setFdIcon(String fdIcon) {
		this.fdIcon = fdIcon;
	}

	public String getFdImg() {
		return fdImg;
	}

	public void setFdImg(String fdImg) {
		this.fdImg = fdImg;
	}

	/**
	 * Returns null, so no form is paired with this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
