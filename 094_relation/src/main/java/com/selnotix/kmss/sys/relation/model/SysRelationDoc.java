package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysRelationDoc extends BaseModel {
	public Class getFormClass() { return null; }
}
