/*
 * Models one navigation link inside a category: display name, URL, optional reference to a
 * registered system link, order, target, icon, image and owning category. getFdUrl prefers the URL
 * of the referenced system link and falls back to the stored fdUrl. The form map exposes the
 * category's name and id as flat form fields.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.util.StringUtil;

public abstract class BaseNavLink<T extends BaseNavCategory<?>> extends
		BaseModel {
	private String fdName;
	private String fdUrl;
	private String fdSysLink;
	private Integer fdOrder;
	private String fdTarget;

	/**
	 * The owning category; its fdName and fdId feed the form fields fdCategoryName and
	 * fdCategoryId.
	 */
	private T fdCategory;

	private String fdIcon;
	private String fdImg;

	public String getFdImg() {
		return fdImg;
	}

	public void setFdImg(String fdImg) {
		this.fdImg = fdImg;
	}

	public String getFdIcon() {
		return fdIcon;
	}

	public void setFdIcon(String fdIcon) {
		this.fdIcon = fdIcon;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdUrl() {
		// The URL is resolved on every call rather than cached, so a change to the registered link
		// shows up at once.
		if (StringUtil.isNotNull(getFdSysLink())) {
			String server = "";
			if (getFdSysLink().indexOf("://") > 0) {
				server = getFdSysLink().substring(0, getFdSysLink().indexOf("://"));
			} else {
				server = LinkInfo.getCurrentServerGroupKey();
			}
			// The lookup receives fdSysLink exactly as stored and searches home navigation links
			// only.
			LinkInfo link = LinksHelp.findLinkById(getFdSysLink(), server, LinkType.HOME_NAV);
			// A missing link, or one with an empty URL, falls through to the stored fdUrl.
			if (link != null && StringUtil.isNotNull(link.getUrl())) {
				return link.getUrl();
			}
		}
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

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
	public String getFdTarget() {
		return fdTarget;
	}

	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
	}

	public T getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(T fdCategory) {
		this.fdCategory = fdCategory;
	}

	/**
	 * Static and built on the first call, then shared by all link instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");
			toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
		}
		return toFormPropertyMap;
	}

}
