package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysPersonMlink extends BaseModel {
	public Class getFormClass() { return null; }
}
