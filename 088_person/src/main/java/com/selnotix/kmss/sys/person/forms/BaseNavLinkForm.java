/*
 * Carries the text fields of one navigation link between page and model: name, address, a system
 * link value, order, target, icon, image, and the id and name of its category. Subclasses only
 * name their model class. reset nulls each field and then calls the parent's reset.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 导航链接表单的基类：名称、地址、系统链接、排序、打开方式、图标与所属分类。
 */
public abstract class BaseNavLinkForm extends ExtendForm {

	private String fdName;

	private String fdUrl;

	private String fdSysLink;

	private String fdOrder;

	private String fdTarget;

	private String fdIcon;

	private String fdImg;

	/**
	 * The category is held only as two strings, its id and its name, not as a category form.
	 */
	private String fdCategoryId;

	private String fdCategoryName;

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

	public String getFdSysLink() {
		return fdSysLink;
	}

	public void setFdSysLink(String fdSysLink) {
		this.fdSysLink = fdSysLink;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdTarget() {
		return fdTarget;
	}

	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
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

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	/**
	 * Each field is nulled before super.reset, so a form reused for another link keeps nothing
	 * from the previous one.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdUrl = null;
		fdSysLink = null;
		fdOrder = null;
		fdTarget = null;
		fdIcon = null;
		fdImg = null;
		fdCategoryId = null;
		fdCategoryName = null;
		super.reset(mapping, request);
	}
}
