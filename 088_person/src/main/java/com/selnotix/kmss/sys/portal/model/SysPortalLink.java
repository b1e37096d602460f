package com.selnotix.kmss.sys.portal.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A category of portal links: its name and type (shortcut, hotlink), the categories a person's own tab
 * offers (SysPersonMyTabCategoryAction.dialog).
 */
public class SysPortalLink extends BaseModel {

	private String fdName;

	private String fdType;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
