package com.selnotix.kmss.sys.news.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A news category (template) that news items are filed under and whose workflow they follow.
 */
public class SysNewsTemplate extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdContentType;

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}
}
