package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysRelationMainDataPreview extends BaseModel {
	public Class getFormClass() { return null; }
}
