package com.selnotix.kmss.sys.portal.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A link of a portal link category, chosen for a person's own tab (SysPersonMyTabCategoryAction.select):
 * name, address, icon, picture and the registered link it stands for (fdSysLink).
 */
public class SysPortalLinkDetail extends BaseModel {

	private String fdName;

	private String fdUrl;

	private String fdIcon;

	private String fdImg;

	private String fdSysLink;

	private SysPortalLink sysPortalLink;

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

	public String getFdSysLink() {
		return fdSysLink;
	}

	public void setFdSysLink(String fdSysLink) {
		this.fdSysLink = fdSysLink;
	}

	public SysPortalLink getSysPortalLink() {
		return sysPortalLink;
	}

	public void setSysPortalLink(SysPortalLink sysPortalLink) {
		this.sysPortalLink = sysPortalLink;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
