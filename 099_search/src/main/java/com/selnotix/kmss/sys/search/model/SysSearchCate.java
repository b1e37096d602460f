package com.selnotix.kmss.sys.search.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysSearchCate extends BaseModel {
	public Class getFormClass() { return null; }
}
